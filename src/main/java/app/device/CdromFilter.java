/*
 * Reads the CD-ROM drive entry. BochsConfig.readCdromImage returns this filter's hasMarkedLine
 * result, and matchesLine accepts only trimmed "ata" lines of type cdrom, copying their unquoted
 * path into the caller's buffer.
 */
package app.device;

public class CdromFilter extends BochsConfig.DeviceConfig
{
    public final StringBuffer pathBuffer;
    public final BochsConfig config;

    public CdromFilter(BochsConfig config, StringBuffer pathBuffer)
    {
    	config.super();
    	this.config = config;
    	this.pathBuffer = pathBuffer;
    }

        @Override
        public boolean matchesLine(String line)
        {
          line = line.trim();
          
          if (!line.startsWith("ata"))
            return false;

          String type = getParameterValue(line, "type");
          if (!"cdrom".equals(type))
            return false;        
          
          // The path is copied even when the status is ejected, so the buffer can be filled while
          // the line is not marked.
          String status = getParameterValue(line, "status");
          
          String path = getParameterValue(line, "path");
          if (path != null && pathBuffer != null)
            pathBuffer.append(config.unquote(path));
          
          return "inserted".equals(status);
        }
}
