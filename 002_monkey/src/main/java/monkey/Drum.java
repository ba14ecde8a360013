/*
 * Plays velocity-layered drum samples stored as 16-bit little-endian PCM, holding two voices at
 * once. noteOn moves the current voice into the old slot, so the previous hit keeps sounding while
 * the new one starts. Each tick mixes one frame of both voices into a reused two-element array.
 * Layers must be added with addLayer before noteOn; with no layers, noteOn changes only the
 * volumes.
 */
package monkey;

import java.util.ArrayList;
import java.util.List;

public class Drum
{
    private String name;
    private int muteGroup;
    private List<Layer> layers = new ArrayList<Layer>();
    private float pan;
    private float volume;
    private float oldVolume;
    private Sample sample;
    private boolean stereo;
    private boolean oldStereo;

    private byte[] data;
    private byte[] oldData;

    private static final float[] SILENCE = { 0.0f, 0.0f };
    private float[] out = new float[2];

    private boolean playing;
    private int pos;
    private int oldPos;

    public Drum()
    {
	data = new byte[0];
	oldData = data;
	pos = 5;
	oldPos = 5;
	muteGroup = 0;
    }

    public final float[] tick()
    {
	out[1] = out[0] = 0.0f;
	if(stereo)
	{
	    // A stereo frame needs four bytes. Once pos passes the last whole frame, this voice adds
	    // nothing.
	    if(pos <= data.length-4)
	    {
		// Joins the signed high byte with the unsigned low byte and scales by 32768. For example,
		// bytes 0x00 then 0x40 give 16384/32768 = 0.5, times volume.
		out[0] = ((data[pos + 1] << 8) | (data[pos] & 0xFF)) / 32768.0f * volume;
		out[1] = ((data[pos + 3] << 8) | (data[pos + 2] & 0xFF)) / 32768.0f * volume;
		pos+=4;
	    }
	}
	else 
	{
	    if(pos <= data.length-2)
	    {
		out[1] = out[0] = ((data[pos + 1] << 8) | (data[pos] & 0xFF)) / 32768.0f * volume;
		pos+=2;
	    }
	}
	// The old voice is decoded with its own channel count, which may differ from the new one's.
	if(oldStereo)
	{
	    if(oldPos <= oldData.length-4)
	    {
		out[0] += ((oldData[oldPos + 1] << 8) | (oldData[oldPos] & 0xFF)) / 32768.0f * oldVolume;
		out[1] += ((oldData[oldPos + 3] << 8) | (oldData[oldPos + 2] & 0xFF)) / 32768.0f * oldVolume;
		oldPos+=4;
	    }
	}
	else 
	{
	    if(oldPos <= oldData.length-2)
	    {
		float old = ((oldData[oldPos + 1] << 8) | (oldData[oldPos] & 0xFF)) / 32768.0f * oldVolume;
		out[0] += old;
		out[1] += old;
		oldPos+=2;
	    }
	}
	return out;
    }

    public void noteOn(int velocity)
    {
	oldData = data;
	oldStereo = stereo;
	oldPos = pos;
	oldVolume = volume;
	// Velocity is halved, so velocity 100 gives 50. That value stays the volume if no layer
	// matches.
	float vel = velocity / 2.0f;
	volume = vel;
	if(layers.size() > 0)
	{
	    for(Layer layer : layers)
	    {
		// The range excludes minVelocity and includes maxVelocity, and the last matching layer
		// wins. For example, vel 50 in a layer with a maximum of 64 gives a volume of about 0.78.
		if(vel > layer.minVelocity && vel <= layer.maxVelocity)
		{
		    sample = layer.sample;
		    volume = vel/layer.maxVelocity;
		}
	    }
	    // sample keeps the previous hit's choice when nothing matches, so the first layer is used
	    // only if no sample was ever chosen.
	    if(sample == null)
            {
		sample = layers.get(0).sample;
            }
	    data = sample.getData();
	    stereo = sample.getAudioFormat().getChannels() == 2;
	    pos = 0;
	    playing = true;
	}
    }
    
    public void noteOff()
    {
        // Moving both positions to the end makes tick silent for both voices while keeping their
        // data.
        pos = data.length;
        oldPos = oldData.length;
    }

    public int getMuteGroup()
    {
	return muteGroup;
    }

    public void setMuteGroup(int muteGroup)
    {
	this.muteGroup = muteGroup;
    }

    public String getName()
    {
	return name;
    }

    public void setName(String name)
    {
	this.name = name;
    }

    public float getPan()
    {
	return pan;
    }

    public void setPan(float pan)
    {
	this.pan = pan;
    }

    public float getVolume()
    {
	return volume;
    }

    public void setVolume(float volume)
    {
	this.volume = volume;
    }

    public void addLayer(Sample sample, float minVelocity, float maxVelocity)
    {
	Layer layer = new Layer(sample, minVelocity, maxVelocity);
	layers.add(layer);
    }

    private class Layer
    {
	private Sample sample;
	private float minVelocity;
	private float maxVelocity;

	private Layer(Sample sample, float minVelocity, float maxVelocity)
	{
	    this.sample = sample;
	    this.minVelocity = minVelocity;
	    this.maxVelocity = maxVelocity;
	}
    }
}
