/*
 * Draws one frame of a vertical strip image, where frames are stacked top to bottom at equal
 * height and offsets shift the anchor point. drawFrame picks a frame explicitly, while paint
 * cycles frames from the global frameCounter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

	private Image image;
	public byte frameCount;
	private byte offsetX;
	private byte offsetY;
	public short frameWidth;
	public short frameHeight;

	public SpriteSheet(String imageName, int frameCount, int offsetX, int offsetY) {
		load(imageName, frameCount, offsetX, offsetY);
		frameWidth = (short) image.getWidth();
		// Integer division: a 64-pixel-tall image with 4 frames gives frameHeight 16; frameCount 0
		// would throw.
		frameHeight = (short) (image.getHeight() / frameCount);
	}

	private void load(String imageName, int frameCount, int offsetX, int offsetY) {
		image = GameView.loadImage(imageName);
		this.offsetX = (byte) offsetX;
		this.offsetY = (byte) offsetY;
		this.frameCount = (byte) frameCount;
	}

	public final void drawFrame(int frame, Graphics g, int x, int y) {
		g.setClip(x - offsetX, y - offsetY, frameWidth, frameHeight);
		// The clip shows one frame; shifting the image up by `frame` frame heights brings that
		// frame into it.
		g.drawImage(image, x - offsetX, y - offsetY - frame * frameHeight,
				Graphics.LEFT | Graphics.TOP);
	}

	public final void paint(Graphics g, int x, int y) {
		g.setClip(x - offsetX, y - offsetY, frameWidth, frameHeight);
		switch (frameCount) {
		case 1:
			g.drawImage(image, x - offsetX, y - offsetY, Graphics.LEFT
					| Graphics.TOP);
			break;
		// With 4 frames at frameCounter 6, frame 6 % 4 = 2 is shown by drawing the image 2 *
		// frameHeight higher.
		default:
			g.drawImage(image, x - offsetX, y - offsetY
					- ((GameView.frameCounter % frameCount) * frameHeight),
					Graphics.LEFT | Graphics.TOP);
			break;
		}
	}
}
