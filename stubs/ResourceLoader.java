import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing module, which is not rebuilt here. It sends no text message and
 * answers every part of the purchase check as unpaid; only a test's own call to setPaid changes
 * that.
 */
public class ResourceLoader {

	private static boolean paid = false;

	public ResourceLoader(MIDlet midlet, String resource) {
	}

	public boolean checkPart(int part, boolean send) {
		return paid;
	}

	public static void setPaid(boolean value) {
		paid = value;
	}
}
