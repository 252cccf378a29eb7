/*
 * Reads the floppya entry for BochsConfig.readFloppyImage, copying the image path into the
 * caller's buffer and marking the line only when the disk is inserted.
 */
package app.device;

public class FloppyFilter extends BochsConfig.DeviceConfig
{
    public final StringBuffer pathBuffer;
    public final BochsConfig config;

    public FloppyFilter(BochsConfig config, StringBuffer pathBuffer)
    {
    	config.super();
    	this.config = config;
    	this.pathBuffer = pathBuffer;
    }

        @Override
        public boolean matchesLine(String line)
        {
          String key = this.getKey(line);
          if (key == null)
            return false;
          
          if (!key.equals("floppya"))
            return false;
  
          // The size key holds the image path. 720k is tried first, then 1_44, then 2_88, so for
          // floppya: 1_44="a.img" the buffer receives a.img.
          String path = this.getParameterValue(line, "720k");
          if (path == null)
            path = this.getParameterValue(line, "1_44");
          
          if (path == null)
            path = this.getParameterValue(line, "2_88");
          
          if (path != null && pathBuffer != null)
            pathBuffer.append(config.unquote(path));
          
          String status = this.getParameterValue(line, "status");
          return (status != null && status.equals("inserted"));
        }
}
