// Stands in for the platform: it has no translations, so the default text is returned as given.
package kd.bos.util.resource;

public class Resources {

	public static String getString(String text, String resourceId, String project, Object... args) {
		return text;
	}
}
