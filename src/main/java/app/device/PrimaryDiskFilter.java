/*
 * Reads the ata0-master disk entry for BochsConfig.readPrimaryDisk, which turns stripComments off
 * and returns hasMarkedLine on this filter. matchesLine gives an active line and a commented-out
 * "#ata0-master" line the same checks: type disk, a non-empty path and some mode. Both copy the
 * unquoted path, the mode and, for flat disks, the geometry into the caller's buffers and map.
 * Only the active line is marked, so a disabled disk still reports its settings while
 * readPrimaryDisk returns false.
 */
package app.device;

import java.util.Map;

public class PrimaryDiskFilter extends BochsConfig.DeviceConfig
{
    public final BochsConfig config;
    public final StringBuffer pathBuffer;
    public final StringBuffer modeBuffer;
    /**
     * Raw map that receives cylinders, heads and spt. It is cleared on each accepted line, so a
     * disk that is not flat leaves it empty.
     */
    public final Map options;

    public PrimaryDiskFilter(BochsConfig bochsconfig, StringBuffer pathBuffer, StringBuffer modeBuffer, Map options)
    {
    	bochsconfig.super();
    	this.config = bochsconfig;
    	this.pathBuffer = pathBuffer;
    	this.modeBuffer = modeBuffer;
    	this.options = options;
    }

        @Override
        public boolean matchesLine(String line)
        {
          String key = this.getKey(line);
          
          if ("ata0-master".equals(key))
          {
            String type = this.getParameterValue(line, "type");
            if (type == null || !type.equals("disk"))
              return false;
            
            String path = this.getParameterValue(line, "path");
            if (path == null || path.length() == 0)
              return false;
            
            String mode = this.getParameterValue(line, "mode");
            // A line without a mode is rejected before any buffer is touched.
            if (mode == null)
              return false;
            
            if (pathBuffer != null)
              pathBuffer.append(config.unquote(path));
            
            if (modeBuffer != null)
              modeBuffer.append(mode);
            
            if (options != null)
            {
              options.clear();
              
              // Example: mode=flat, cylinders=306, heads=4, spt=17 fills the map with those three
              // entries, which setPrimaryDisk can write back unchanged.
              if (mode.equals("flat"))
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
            
            return true;
          }
          
          if ("#ata0-master".equals(key))
          {
            String type = this.getParameterValue(line, "type");
            if (type == null || !type.equals("disk"))
              return false;
            
            String path = this.getParameterValue(line, "path");
            if (path == null || path.length() == 0)
              return false;
            
            String mode = this.getParameterValue(line, "mode");
            if (mode == null)
              return false;
            
            // Only the commented-out branch rejects vvfat drives.
            if (mode.equals("vvfat"))
              return false;
            
            if (pathBuffer != null)
              pathBuffer.append(config.unquote(path));
            
            if (modeBuffer != null)
              modeBuffer.append(mode);
            
            if (options != null)
            {
              options.clear();
              
              if (mode.equals("flat"))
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
          }
          
          // The commented-out branch also ends here, so a disabled disk is never marked.
          return false;
        }
}
