/*
 * Rewrites the "vga" line of the Bochs config so that its extension option matches the display
 * adapter name given.
 */
package app.device;

	public class VideoExtensionOptions extends BochsConfig.DeviceConfig {

	    public final String adapterName;

		public VideoExtensionOptions(BochsConfig bochsConfig, String name) {
			// DeviceConfig is an inner class of BochsConfig, so its constructor needs the
			// enclosing instance.
			bochsConfig.super();
			adapterName = name;
		}

		@Override
		public boolean matchesLine(String line) {
			String nameCurrent = getKey(line);
			return nameCurrent != null && nameCurrent.equals("vga");
		}


		@Override
		public String transformLine(String line) {
			// The names are exclusive, so at most one buildLine runs; any other name returns the
			// line unchanged.
			if (adapterName.equals("VGA Simple"))
			    line = buildLine(line, "extension", "none", null);

			if (adapterName.equals("Cirrus"))
			    line = buildLine(line, "extension", "cirrus", null);

			if (adapterName.equals("VESA VBE"))
			    line = buildLine(line, "extension", "vbe", null);

			if (adapterName.equals("Voodoo Banshee"))
			    line = buildLine(line, "extension", "voodoo", null);

			return line;
		}
	}
