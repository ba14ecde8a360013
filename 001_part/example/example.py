# Uses the four modules: Tile on a rest and a non-rest image, Pyld defaults, an MFCInstrument
# chosen from a JComboBox, and a DebugPanel in a window showing what they computed.
# Usage: example.py [IMAGE_HOST [SOUND_HOST [XC YC]]]
#   IMAGE_HOST  folder or http:// host holding img/r4.png and img/note.png
#               (default: a folder this script makes, 001_part/target/example/)
#   SOUND_HOST  folder holding soundbank-emg.sf2 or an http:// host serving
#               /static/MFC/soundbank-deluxe.gm (default: ~/.gervill/)
import sys
from java.io import File
from java.lang import System
from java.awt.image import BufferedImage
from javax.imageio import ImageIO
from java.awt.event import ActionListener
from javax.swing import JFrame, JComboBox, JPanel
import tile, pyld, debug, mfcinstrument

folder = 'target/example/'
if File('001_part').isDirectory():
    folder = '001_part/' + folder
File(folder + 'img').mkdirs()
ImageIO.write(BufferedImage(24, 60, BufferedImage.TYPE_INT_RGB), 'png', File(folder + 'img/r4.png'))
ImageIO.write(BufferedImage(33, 41, BufferedImage.TYPE_INT_RGB), 'png', File(folder + 'img/note.png'))

args = sys.argv[1:]
image_host = len(args) > 0 and args[0] or folder
sound_host = len(args) > 1 and args[1] or System.getProperty('user.home') + '/.gervill/'
xc = len(args) > 3 and int(args[2]) or 100
yc = len(args) > 3 and int(args[3]) or 50

results = []
def show(line):
    print line
    results.append(line)

for name in ['r4.png', 'note.png']:
    t = tile.Tile(image_host, 'img/', name, 4, xc, yc)
    show('Tile %s: w=%s h=%s w2=%s h2=%s x=%s y=%s amrest=%s ly=%r' % (name, t.w, t.h, t.w2, t.h2, t.x, t.y, t.amrest, t.ly))
    t.SetCenter((xc * 2, yc * 2))
    show('  SetCenter((%s, %s)): x=%s y=%s' % (xc * 2, yc * 2, t.x, t.y))

p = pyld.Pyld(image_host)
show('Pyld: midi=%s tempo=%s RH=%s LH=%s img_dir=%s image_names=%s' % (p.midi, p.tempo, p.RH, p.LH, p.img_dir, p.image_names))

class InstrumentPanel(mfcinstrument.MFCInstrument, JPanel, ActionListener):
    pass

inst = InstrumentPanel('keyboard', sound_host, [], 1)
show('MFCInstrument: %d instruments, bank=%s program=%s' % (len(inst.instlist), inst.bank, inst.program))
chooser = JComboBox(inst.instlist)
chooser.addActionListener(inst)
chooser.setSelectedIndex(len(inst.instlist) / 2)
show('  chose %s: bank=%s program=%s' % (chooser.getSelectedItem(), inst.bank, inst.program))
inst.registerCB(show)
inst.hilighted.append(chooser.getSelectedIndex())
inst.activeCB(None)
show('  activeCB: ACTIVE=%s hilighted=%s' % (inst.ACTIVE, inst.hilighted))

panel = debug.DebugPanel()
for line in results:
    panel.append(line)
frame = JFrame('001_part example', defaultCloseOperation=JFrame.EXIT_ON_CLOSE)
frame.contentPane.add(chooser, 'North')
frame.contentPane.add(panel, 'Center')
frame.setSize(640, 300)
frame.visible = 1
