/*
 * Finds the vvfat disk entry for BochsConfig.readVvfatDisk, which turns stripComments off and
 * returns hasMarkedLine on this filter. matchesLine looks at both active "ata" lines and
 * commented-out "#ata" lines of type disk and mode vvfat. It copies the unquoted directory path
 * into the caller's buffer and collects geometry into the options map. Only an active line with a
 * non-empty path is marked.
 */
package app.device;

import java.util.Map;

public class VvfatFilter extends BochsConfig.DeviceConfig
{
    public final BochsConfig config;
    public final StringBuffer pathBuffer;
    public final Map options;

    public VvfatFilter(BochsConfig bochsconfig, StringBuffer pathBuffer, Map options)
    {
    	bochsconfig.super();
    	this.config = bochsconfig;
    	this.pathBuffer = pathBuffer;
    	this.options = options;
    }

        @Override
        public boolean matchesLine(String line)
        {
          line = line.trim();
          // Any line not starting with "ata" counts as disabled. The next check keeps only the
          // "#ata" lines among those.
          boolean disabled = !line.startsWith("ata");

          boolean vvfat = false;
          
          if (!disabled || line.startsWith("#ata")) 
          {
            String type = this.getParameterValue(line, "type");
            String mode = this.getParameterValue(line, "mode");
            
            if ("disk".equals(type) && "vvfat".equals(mode))
            {
              String path = this.getParameterValue(line, "path");
              if (path != null && path.length() > 0)
              {
                if (pathBuffer != null)
                  pathBuffer.append(config.unquote(path));
                
                // Set only when a path is present, so an active vvfat line without a path is
                // neither marked nor read for geometry.
                vvfat = true;
              }
              
              if (disabled)
              {
                // commented-out drives add their geometry without clearing the options
                if (options != null)
                {
                  String cylinders = this.getParameterValue(line, "cylinders");
                  if (cylinders != null)
                    options.put("cylinders", cylinders);
                  
                  String heads = this.getParameterValue(line, "heads");
                  if (heads != null)
                    options.put("heads", heads);
                  
                  String spt = this.getParameterValue(line, "spt");
                  if (spt != null)
                    options.put("spt", spt);
                }
              }
              else if (vvfat && options != null)
              {
                // An active line with a path replaces anything already in the map, including
                // values added by a commented-out line.
                options.clear();
                
                String cylinders = this.getParameterValue(line, "cylinders");
                if (cylinders != null)
                  options.put("cylinders", cylinders);
                
                String heads = this.getParameterValue(line, "heads");
                if (heads != null)
                  options.put("heads", heads);
                
                String spt = this.getParameterValue(line, "spt");
                if (spt != null)
                  options.put("spt", spt);
              }
            }
          }

          // Example: "#ata0-slave: type=disk, mode=vvfat, path="share"" appends share to the
          // buffer but returns false, since disabled is true.
          return vvfat && !disabled;
        }
}
