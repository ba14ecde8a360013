/*
 * Holds a kit's Drums and mixes them. addDrum rebuilds the array that tick walks, and tick sums
 * each drum's current stereo frame into a reused two-element array. noteOn triggers the drum at a
 * list index and silences any other drum in the same mute group.
 */
package monkey;

import java.util.ArrayList;
import java.util.List;

public class Kit
{
    private String name;
    private String filename;

    private List<Drum> drums;
    private Drum[] drumsArray;

    public Drum[] map = new Drum[127];
    
    private float[] out;
    private float[] tmp;
    
    public Kit()
    {
	drums = new ArrayList<Drum>();
	out = new float[]{ 0.0f, 0.0f };
    }
    
    public List<Drum> getDrums()
    {
	return drums;
    }
    
    public String getName()
    {
	return name;
    }
    
    public void setName(String name)
    {
	this.name = name;
    }
    
    public String getFilename()
    {
	return filename;
    }
    
    public void setFilename(String filename)
    {
	this.filename = filename;
    }
    
    public void addDrum(Drum drum)
    {
	drums.add(drum);
	// tick reads only this array, which is null until the first addDrum. Drums added straight to
	// the getDrums() list are not mixed until another addDrum call.
	drumsArray = new Drum[drums.size()];
	for(int i = 0; i < drumsArray.length; i++)
	    drumsArray[i] = drums.get(i);
    }
    
    public final float[] tick()
    {
	float left = 0.0f;
	float right = 0.0f;

	for(int i = 0; i < drumsArray.length; i++)
	{
	    tmp = drumsArray[i].tick();
	    left += tmp[0];
	    right += tmp[1];
	}
	
	out[0] = left;
	out[1] = right;

	return out;
    }

    public void noteOn(int note, int velocity)
    {
	// note is an index into the drums list, not into map. For example, note 0 plays the first drum
	// added.
	Drum drum = drums.get(note);
	drum.noteOn(velocity);
	int muteGroup = drum.getMuteGroup();
	// Silence the other drums sharing this drum's mute group
	if(muteGroup > 0)
	{
	    for(Drum drum2 : drumsArray)
	    {
		if(drum2.getMuteGroup() == muteGroup && drum2 != drum)
		    drum2.noteOff();
	    }
	}
    }

    public void noteOff()
    {
    }

    public void debug()
    {
        System.out.println("Debug: ");
        for(Drum drum : drums)
            System.out.println(drum.getName());
    }
}
