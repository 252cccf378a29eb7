/*
 * Finds a secondary disk on ata0-slave, ata1-master or ata1-slave that is not vvfat, for
 * BochsConfig.readSecondaryDisk, which turns stripComments off and returns hasMarkedLine on this
 * filter. Active lines and lines prefixed with "#" pass the same checks: type disk, a non-empty
 * path and a mode other than vvfat. Both copy the unquoted path, the mode and any flat geometry
 * into the caller's buffers and map, but only an active line is marked.
 */
package app.device;

import java.util.Map;

public class SecondaryDiskFilter extends BochsConfig.DeviceConfig
{
    public final BochsConfig config;
    public final StringBuffer pathBuffer;
    public final StringBuffer modeBuffer;
    /**
     * Receives cylinders, heads and spt, and is cleared on each accepted line.
     */
    public final Map options;

    public SecondaryDiskFilter(BochsConfig bochsconfig, StringBuffer pathBuffer, StringBuffer modeBuffer, Map options)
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
          // The line is trimmed before its key is read, as setSecondaryDisk also does.
          line = line.trim();
          
          String key = this.getKey(line);
          if (key == null)
            return false;
          
          if (key.equals("ata0-slave") || key.equals("ata1-master") || key.equals("ata1-slave"))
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
            
            // vvfat drives on these ports are left to VvfatFilter and are skipped here.
            if (mode.equals("vvfat"))
              return false;
            
            // Buffers are appended to, not replaced, so each accepted line adds its path and mode
            // to what they already hold.
            if (pathBuffer != null)
              pathBuffer.append(config.unquote(path));
            
            if (modeBuffer != null)
              modeBuffer.append(mode);
            
            if (options != null)
            {
              options.clear();
              
              // For mode=flat with cylinders=306, heads=4, spt=17 the map ends up with exactly
              // those three keys. Any other mode leaves it empty after the clear.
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
          
          // A commented-out drive fills the buffers and map the same way but falls through to
          // return false.
          if (key.equals("#ata0-slave") || key.equals("#ata1-master") || key.equals("#ata1-slave"))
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
          
          // Also reached for any other key, so ata0-master and unrelated lines are never marked.
          return false;
        }
}
