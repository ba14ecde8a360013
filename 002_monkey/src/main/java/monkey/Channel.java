/*
 * Plays one of two preloaded sample arrays as interleaved stereo. The constructor loads both
 * arrays from Ogg files under samples/, noteOn picks one and rewinds it, and each getSample call
 * steps two values further until the end is reached or noteOff stops it.
 */
package monkey;

public class Channel
{
    private boolean playing = false;
    private float volume = 0.5f;
    private float[] sample1;
    private float[] sample2;
    private float[] sample;
    private boolean accent = false;

    private float[] out = { 0f, 0f };
    private int tick = 0;
    private boolean stereo = false;

    public Channel(String filename)
    {
        System.out.println("Loading samples/"+filename+"1.ogg");
        sample1 = OggLoader.load("samples/"+filename+"1.ogg", this.getClass());
        System.out.println("Loading samples/"+filename+"2.ogg");
        sample2 = OggLoader.load("samples/"+filename+"2.ogg", this.getClass());
    }

    public float[] getSample()
    {
        if(playing)
        {
            // Each call consumes one left/right pair. For a four-value sample, the first call
            // returns values 0 and 1, and the second reaches the end and returns silence.
            out[0] = sample[tick++];
            out[1] = sample[tick++];
            if(tick >= sample.length)
            {
                tick = 0;
                out[1] = out[0] = 0;
                playing = false;
            }
        }
        return out;
    }

    public void noteOn(byte note)
    {
	if(note == 1)
            sample = sample2;
        else
            sample = sample1;
        tick = 0;
        playing = true;
    }
    
    public void noteOff()
    {
        tick = 0;
        out[1] = out[0] = 0;
        playing = false;
    }
}
