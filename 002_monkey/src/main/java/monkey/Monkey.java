/*
 * Runs an audio thread that renders a stereo drum mix frame by frame and streams it to the sound
 * card. For each frame the sequencer is ticked first, and then the kit yields a left and right
 * float. run() scales these by volume, clamps them and packs them into 16-bit little-endian bytes.
 * It writes each full buffer to the line and then notifies the buffer listener. The constructor
 * opens the line and calls play(); stop() and end() clear running, so the loop exits after its
 * current buffer.
 */
package monkey;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class Monkey implements Runnable
{
 private volatile Thread thread = null;
 private volatile boolean running = true, paused = false;

 private Sequencer sequencer;
 private float volume = 1.0f;
 private BufferListener bufferListener;

 private static final int SAMPLE_RATE = 44100;
 private static final int BUFFER_SIZE = 16384;

 /**
  * Static, so every Monkey shares one format and line; createOutput exits the process if the line
  * is unsupported or fails to open.
  */
 private static AudioFormat format;
 private static SourceDataLine line;

 private HydrogenLoader loader = new HydrogenLoader();

 private Kit kit = loader.getDefaultKit();

 public Monkey()
 {
  sequencer = new Sequencer(this, kit);

  createOutput();

  if (thread == null)
  {
   thread = new Thread(this);
   thread.setPriority(Thread.MAX_PRIORITY);
  }
  play();
 }

 public HydrogenLoader getLoader()
 {
  return loader;
 }

 public Kit getKit()
 {
  return kit;
 }

 public void setKit(Kit kit)
 {
  this.kit = kit;
  sequencer.setKit(kit);
 }

 public void addBufferListener(BufferListener listener)
 {
  // Holds one listener only; a later call replaces the earlier one.
  bufferListener = listener;
 }

 public void setVolume(float value)
 {
  volume = value;
 }

 public Sequencer getSequencer()
 {
  return sequencer;
 }

 public void play()
 {
  running = true;
  thread = new Thread(this);
  thread.setPriority(Thread.MAX_PRIORITY);
  thread.start();
 }

 public void stop()
 {
  running = false;
 }

 private void createOutput()
 {
  // 16 bit signed stereo, little endian
  format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
    SAMPLE_RATE, 16, 2, 4, SAMPLE_RATE, false);

  try
  {
   DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
   if (!AudioSystem.isLineSupported(info))
   {
    System.exit(0);
   }
   line = (SourceDataLine) AudioSystem.getLine(info);
   line.open(format, BUFFER_SIZE);
  }
  catch (Exception e)
  {
   System.out.println(e.getMessage());
   System.exit(0);
  }
 }

 public void run()
 {
  // 16384 bytes at 4 bytes per frame is 4096 frames, about 93 ms at 44100 Hz.
  byte[] buffer = new byte[BUFFER_SIZE];
  line.start();

  float[] sample =
  { 0, 0 };

  // A thread that play() has replaced ends too, so a quick stop and play leaves one running.
  while (running && thread == Thread.currentThread())
  {
   for (int i = 0; i < buffer.length; i += 4)
   {
    sequencer.tick();
    sample = kit.tick();
    // Example: 0.5 at volume 1 gives 16384, which is packed below as byte 0x00 then 0x40. Results
    // beyond ±32767 are clamped.
    int sample_left_int = (int) (sample[0] * 32768.0f * volume);
    int sample_right_int = (int) (sample[1] * 32768.0f * volume);

    if (sample_left_int > Short.MAX_VALUE)
     sample_left_int = Short.MAX_VALUE;
    else if (sample_left_int < -Short.MAX_VALUE)
     sample_left_int = -Short.MAX_VALUE;
    if (sample_right_int > Short.MAX_VALUE)
     sample_right_int = Short.MAX_VALUE;
    else if (sample_right_int < -Short.MAX_VALUE)
     sample_right_int = -Short.MAX_VALUE;

    buffer[i] = (byte) (sample_left_int & 0xff);
    buffer[i + 1] = (byte) ((sample_left_int >> 8) & 0xff);
    buffer[i + 2] = (byte) (sample_right_int & 0xff);
    buffer[i + 3] = (byte) ((sample_right_int >> 8) & 0xff);
   }

   // Blocks until the line has room, which paces the loop to the sample rate.
   line.write(buffer, 0, BUFFER_SIZE);

   if (bufferListener != null)
    bufferListener.bufferFilled();
  }
 }

 public void end()
 {
  running = false;

  // Drain lets the queued audio play out before the line is stopped and closed.
  line.drain();
  line.stop();
  line.close();
 }
}
