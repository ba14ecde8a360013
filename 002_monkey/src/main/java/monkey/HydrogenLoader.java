/*
 * Turns a Hydrogen kit archive into a Kit. Every file in the gzipped tar is read into memory under
 * its base name. drumkit.xml is parsed, and each instrument becomes a Drum whose layers are
 * decoded Samples looked up by file name. Each Drum is also placed in the kit's note map at its
 * midiOutNote. The bundled kit is loaded lazily once and cached.
 */
package monkey;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads Hydrogen drum kits (.h2drumkit: a tar.gz holding <kit>/drumkit.xml and the samples it
 * names) into Kits. The default kit is bundled in the jar.
 */
public class HydrogenLoader
{
    /**
     * Resolved by getResource relative to this class's package.
     */
    private static final String DEFAULT_KIT = "kits/NS_Kit_7_Free.h2drumkit";

    private Kit defaultKit;

    /**
     * The bundled kit, read once; every call returns the same Kit.
     */
    public synchronized Kit getDefaultKit()
    {
        // The method is synchronized, so concurrent first calls load the kit only once.
        if (defaultKit == null)
        {
            try
            {
                defaultKit = load(getClass().getResource(DEFAULT_KIT).toString());
            }
            catch (Exception e)
            {
                // On failure defaultKit stays null, so a later call tries the load again.
                throw new IllegalStateException("Couldn't load the default kit", e);
            }
        }
        return defaultKit;
    }

    public Kit load(String url) throws Exception
    {
        // Keyed by base name only; if two entries in different folders share a name, the later one
        // replaces the earlier.
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        try (InputStream in = new URL(url).openStream();
             TarArchiveInputStream tar = new TarArchiveInputStream(new GzipCompressorInputStream(new BufferedInputStream(in))))
        {
            TarArchiveEntry entry;
            while ((entry = tar.getNextTarEntry()) != null)
            {
                // readAllBytes on the tar stream reads only the current entry's bytes.
                if (!entry.isDirectory())
                    files.put(entry.getName().substring(entry.getName().lastIndexOf('/') + 1), tar.readAllBytes());
            }
        }
        byte[] xml = files.get("drumkit.xml");
        if (xml == null)
            throw new IOException("No drumkit.xml in " + url);
        Element info = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml)).getDocumentElement();

        Kit kit = new Kit();
        kit.setName(text(info, "name", ""));
        // The kit's file name is the URL's last segment, for example NS_Kit_7_Free.h2drumkit for
        // the default kit.
        kit.setFilename(url.substring(url.lastIndexOf('/') + 1));
        NodeList instruments = info.getElementsByTagName("instrument");
        for (int i = 0; i < instruments.getLength(); i++)
        {
            Element instrument = (Element) instruments.item(i);
            Drum drum = new Drum();
            drum.setName(text(instrument, "name", ""));
            // Missing elements fall back to defaults: mute group 0, volume 1, and full range 0..1
            // for layers.
            drum.setMuteGroup(Integer.parseInt(text(instrument, "muteGroup", "0")));
            drum.setVolume(Float.parseFloat(text(instrument, "volume", "1")));
            // Pan is right minus left; pan_L 1 with pan_R 0.5 gives -0.5, and both missing gives
            // 0.
            drum.setPan(Float.parseFloat(text(instrument, "pan_R", "1")) - Float.parseFloat(text(instrument, "pan_L", "1")));
            NodeList layers = instrument.getElementsByTagName("layer");
            for (int j = 0; j < layers.getLength(); j++)
            {
                Element layer = (Element) layers.item(j);
                // Layer file names are matched against the base names collected above; a name not
                // in the archive aborts the whole load.
                byte[] file = files.get(text(layer, "filename", ""));
                if (file == null)
                    throw new IOException("Missing sample " + text(layer, "filename", "") + " in " + url);
                drum.addLayer(new Sample(file), Float.parseFloat(text(layer, "min", "0")), Float.parseFloat(text(layer, "max", "1")));
            }
            kit.addDrum(drum);
            // The default -1 and any note outside the map leave the drum unmapped; a later
            // instrument with the same note replaces an earlier one in the map.
            int note = Integer.parseInt(text(instrument, "midiOutNote", "-1"));
            if (note >= 0 && note < kit.map.length)
                kit.map[note] = drum;
        }
        return kit;
    }

    /**
     * The text of the first element of that name below the given one, or the default.
     */
    private static String text(Element parent, String name, String otherwise)
    {
        NodeList nodes = parent.getElementsByTagName(name);
        // Takes the trimmed text of the first matching element at any depth below the parent.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : otherwise;
    }
}
