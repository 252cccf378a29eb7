package app.device;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import lb.myapp.lbochs.Lbochs;
import app.dialog.ParameterFile;

/**
 * Wraps one Bochs configuration file and translates settings into edits of its entries. Most
 * methods log IO failures and fall back to a default instead of throwing, so callers must read a
 * null, false or "NONE" result as possibly meaning "could not read".
 */
public class BochsConfig 
{
  public DeviceConfig configStore;
  public Lbochs emulator;
  public String configPath;
  
  // --------------------------------------------------------------------------------------------
  
  public class DeviceConfig extends ParameterFile
  {
    /**
     * Opens a configuration file for editing.
     */
    public DeviceConfig()
    {
      // The path is taken from the enclosing instance, so configPath must be set before any
      // DeviceConfig is created; the BochsConfig constructor assigns it first for that reason.
      super(new File(configPath), ":");
    }
    
    /**
     * Looks for a free PCI slot. It returns the first empty symbolic slot
     * name (such as "slot1") or null if all slots are already used.<br/><br/>
     * @param value The value of "pci" or null to read it from the configuration file.
     * @return The symbolic name of the first empty PCI slot (such as "slot1").
     */
    public String findFreeSlot(String value)
    {      
      if (value == null)
        try
        {
          value = readValue("pci");
          if (value == null)
            return null;
        }
        catch (IOException e)
        {
          logError(e.getMessage());
          return null;
        }
        
      // Only slot1 to slot5 are examined, so a sixth PCI device can never be placed and null comes
      // back once all five are used.
      for (int i = 1, n = 5; i <= n; i++)
      {
        String slotName = "slot" + i;
        
        // The "pci" value is parsed as a parameter list, e.g. "enabled=1, slot1=ne2k" gives "ne2k"
        // for slot1 and null for slot2, so slot2 would be returned here.
        String slotValue = this.getParameterValue(value, slotName);
        if (slotValue == null)
          return slotName;
      }
      
      return null;
    }
    
    /**
     * Looks for a PCI slot with a given value.<br/><br/>
     * @param pci The value of "pci" or null to read it from the configuration file.
     * @param deviceName The expected value of a PCI slot (such as "ne2k").
     * @return The symbolic name of the first PCI slot with the given value (such as "slot1").
     */
    public String findSlotWith(String pci, String deviceName)
    {
      try
      {
        if (pci == null)
        {
          pci = readValue("pci");
          if (pci == null)
            return null;
        }
      }
      catch (IOException e)
      {
        logError(e.getMessage());
        return null;
      }
        
      for (int i = 1, n = 5; i <= n; i++)
      {
        String slotName = "slot" + i;
        String value = this.getParameterValue(pci, slotName);
        
        // The match is exact and case-sensitive; with duplicate entries the lowest-numbered slot
        // wins, so only that one is found or removed per call.
        if (value != null && value.equals(deviceName))
          return slotName;
      }
      
      return null;
    }
    
    /**
     * Removes a PCI slot by its value (such as "ne2k").<br/><br/>
     * @param pci Ignored, the value of "pci" is always read from the configuration file.
     * @param deviceName The expected value of a PCI slot (such as "ne2k").
     */
    public void clearSlot(String pci, String deviceName)
    {      
      try
      {
        // The argument is overwritten on purpose, so a stale "pci" value held by the caller can
        // never be written back over the file.
        pci = this.readValue("pci");
        if (pci == null)
          return;
      }
      catch (IOException e)
      {
        logError(e.getMessage());
        return;
      }
        
      String slotName = findSlotWith(pci, deviceName);
      if (slotName == null)
        return;
        
      // Only the first matching slot is removed; a device placed in two slots needs one call per
      // slot.
      pci = this.removeParameter(pci, slotName);

      try
      {
        this.updateValue("pci", pci);
      }
      catch (IOException e)
      {
        logError(e.getMessage());
      }
    }
  }
  
  // --------------------------------------------------------------------------------------------
  
  public BochsConfig(Lbochs emulator, String configPath)
  {
    this.emulator = emulator;
    this.configPath = configPath;
    // Created after both fields are set because the DeviceConfig constructor reads configPath.
    configStore = new DeviceConfig();
  }
  
  // --------------------------------------------------------------------------------------------
  
  public void logError(String message)
  {
    // Passes no throwable, so only the message is logged and the stack trace is lost.
    android.util.Log.e("BochsConfig", message);
  }

  /**
   * Unquotes a given parameter value.<br/><br/>
   * The Bochs configuration file for example includes lines such as floppya="a.img".
   * In this case the floppy image is "a.img" while the quotations marks are only used to
   * protect the path if it includes spaces.<br/><br/>
   * @param value The value of the parameter value.
   * @return The unquoted value of the parameter value.
   */
  public String unquote(String value)
  {
    if (value.length() == 0)
      return value;
    
    int start = (value.charAt(0) == '"' ? 1 : 0);
    // Quotes are stripped independently at each end, so an unbalanced value such as "a.img loses
    // only its leading quote.
    int end = value.length() - (value.charAt(value.length() - 1) == '"' ? 1 : 0);
    
    // A single quote character gives start 1 and end 0 and would make substring throw, so an empty
    // string is returned instead.
    return (start < end ? value.substring(start, end) : "");
  }
  
  /**
   * Quotes a given parameter value (such as a path).<br/><br/>
   * @param value The value of the parameter value.
   * @return The quoted value of the parameter value.
   */
  public String quote(String value)
  {
    if (value == null || value.length() == 0)
      return value;
    
    // Unquoting first keeps an already quoted value from being double quoted: "a.img" and a.img
    // both become "a.img".
    return "\"" + unquote(value) + "\"";
  }
  
  // --------------------------------------------------------------------------------------------
  
  /**
   * Determines whether the plug-in with a given name is active.<br/><br/>
   * @param name The name of the plug-in (such as "vga") to be checked.
   * @param defaultValue The default return value which is used if no corresponding entry was found.
   * @return True if the plug-in is enabled, false otherwise.
   */
  public boolean getPluginFlag(String name, boolean defaultValue)
  {
    String value;
    
    try
    {
      value = configStore.getRequiredValue("plugin_ctrl", name);
    }
    catch (IOException e)
    {
      logError(e.getMessage());
      return defaultValue;
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
      return defaultValue;
    }
    
    if (value == null)
      return defaultValue;
    
    // Any value other than exactly "1", including "yes" or "true", counts as disabled.
    return "1".equals(value);
  }
  
  /**
   * Sets whether the plug-in with a given name is active. The "plugin_ctrl" entry
   * is created if it does not exist yet.<br/><br/>
   * @param name The name of the plug-in.
   * @param value True if the plug-in should be enabled, false otherwise.
   */
  public void setPluginEnabled(String name, boolean value)
  {
    try
    {
      configStore.editParameter("plugin_ctrl", name, (value ? "1" : "0"), null);
    }
    catch (IOException e)
    {
      logError(e.getMessage());
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
      try
      {
        // A fresh plugin_ctrl line is inserted empty before the vga line, then the edit is
        // retried; a failure of the retry is only logged.
        configStore.insertParameter("plugin_ctrl", "", "vga");
      
        configStore.editParameter("plugin_ctrl", name, (value ? "1" : "0"), null);
      }
      catch (Exception ex)
      {
        logError(ex.getMessage());
      }
    }
  }
  
  /**
   * Enables or disables the USB UHCI controller.<br/><br/>
   * @param value True if USB should be enabled, false otherwise.
   */
  public void setUsbUhci(boolean value)
  {
    setPluginEnabled("usb_uhci", value);
    
    try
    {
      // Enabling writes a usb_uhci entry with the controller enabled; insertParameter replaces an
      // existing entry.
      if (value == true)
        configStore.insertParameter("usb_uhci", "enabled=1", null);
      else
        configStore.removeEntry("usb_uhci");
    }
    catch (IOException e)
    {
      logError(e.getMessage());
    }
  }
  
  /**
   * Determines whether a USB mouse is connected to one of the ports of the
   * USB UHCI controller.<br/><br/>
   * @return True if a USB mouse is available, false otherwise.
   */
  public boolean hasUsbMouse()
  {
    try 
    {
      Map<String,String> map = configStore.readParameters("usb_uhci");
      
      Iterator<String> i = map.keySet().iterator();
      while (i.hasNext())
      {
        String key = i.next();
        
        // Only keys beginning with "port" are examined, so "port1" and "port2" both count, and
        // options of a port are ignored.
        if (key.startsWith("port"))
        {
          String value = map.get(key);
 
          // if a USB mouse is connected, return a positive result
          if ("mouse".equals(value)) 
            return true;
        }
      }
    }
    catch (IOException e) 
    {
      logError(e.getMessage());
    }
    catch (ParameterFile.ParameterNotFoundException e)
    {
    }
    
    return false;
  }
  
  // --------------------------------------------------------------------------------------------
  
  public Map<String,String> getSection(String section)
  {
    try 
    {
      // Returns null both when the file cannot be read and when the section is missing; callers
      // cannot tell the two apart.
      return configStore.readParameters(section);
    }
    catch (IOException e) 
    {
      logError(e.getMessage());
      return null;
    }
    catch (ParameterFile.ParameterNotFoundException nf) 
    {
      return null;
    }
  }
  
  /**
   * Replaces the parameters of a given section. The section is created if it does not exist yet.<br/><br/>
   * @param section The key of the section (such as "clock").
   * @param values The new parameter values.
   * @return False if the configuration file could not be accessed, true otherwise.
   */
  public boolean updateSection(String section, Map<String,String> values)
  {
    try
    {
      configStore.updateParameters(section, values);
    }
    catch (IOException e)
    {
      logError(e.getMessage());
      return false;
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
      try
      {
        // The section is created empty at the end of the file and then filled; a failure here is
        // logged and returns false.
        configStore.insertParameter(section, "", null);
        configStore.updateParameters(section, values);
      }
      catch (Exception ex)
      {
        logError(ex.getMessage());
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Changes the emulated mouse type. Serial mice are connected to the first free COM port
   * while PS/2 mice release a COM port used by a mouse.<br/><br/>
   * @param type The mouse type (PS/2, PS/2 Wheel, Serial, Serial Wheel or Serial Msys).
   */
  public void setMouseType(String type)
  {
    DeviceConfig filter = new DeviceConfig()
    {
      // Ensures at most one free COM port is turned into a mouse port during a pass over the file.
      public boolean converted = false;
      
      @Override
      public boolean matchesLine(String line)
      {
        String key = this.getKey(line);
        if (key == null)
          return false;
        
        // Only com1 to com4 lines are offered to transformLine.
        return key.equals("com1") || key.equals("com2") || key.equals("com3") || key.equals("com4");
      }
      
      @Override
      public String transformLine(String line)
      {
        if (converted)
          return line;
        
        String mode = this.getParameterValue(line, "mode");
        
        if (type.equals("PS/2") || type.equals("PS/2 Wheel"))
        {
          if ("mouse".equals(mode))
            line = this.replaceParameter(line, "mode", "null");
        }
        else
          if (type.equals("Serial") || type.equals("Serial Wheel") || type.equals("Serial Msys"))
        {
          if ("null".equals(mode))
          {
            // A serial mouse takes the first COM port whose mode is "null"; ports with other modes
            // are never taken over.
            line = this.replaceParameter(line, "enabled", "1");
            line = this.buildLine(line, "mode", "mouse", null);
            
            converted = true;
          }
        }
        
        return line;
      }
    };
    
    try
    {
      String mouseType = null;
      if (type.equals("PS/2"))
        mouseType = "ps2";
      else
        if (type.equals("PS/2 Wheel"))
          mouseType = "imps2";
        else
          if (type.equals("Serial"))
            mouseType = "serial";
          else
            if (type.equals("Serial Wheel"))
              mouseType = "serial_wheel";
            else
              if (type.equals("Serial Msys"))
                mouseType = "serial_msys";
              else
                return;
    
      // insertParameter replaces an existing mouse entry, or adds one before the sound line.
      configStore.insertParameter("mouse", "enabled=0,type=" + mouseType, "sound");
      
      // serial mice need a COM port
      if (type.equals("Serial") || type.equals("Serial Wheel") || type.equals("Serial Msys"))
        configStore.insertParameter("com1", "enabled=0,mode=null", "mouse");
      
      // Runs after the inserts so the freshly added com1 line is visible to the filter.
      filter.transformLines();
    }
    catch (Exception e) 
    { 
      logError(e.getMessage());
    }
  }
  
  /**
   * Determines whether NE2000 and E1000 are not both enabled.<br/><br/>
   * @return False if both network cards are enabled or the configuration could not be read, true otherwise.
   */
  public boolean hasNoNicConflict()
  {
    boolean ne2kEnabled = false;
    
    try
    {
      // A missing "enabled" parameter counts as enabled, since only an explicit "0" disables the
      // card; a missing section counts as disabled.
      ne2kEnabled = !"0".equals(configStore.getRequiredValue("ne2k", "enabled"));
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
      // A read error reports a conflict, so callers err toward refusing the configuration.
      return false;
    }
    
    boolean e1000Enabled = false;
    
    try
    {
      e1000Enabled = !"0".equals(configStore.getRequiredValue("e1000", "enabled"));
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
      return false;
    }
    
    return !(ne2kEnabled && e1000Enabled);
  }
  
  /**
   * Determines whether the comma separated "options" parameter of a given section
   * contains a given option.<br/><br/>
   * @param section The key of the parameter group (such as "romimage").
   * @param option The option to look for.
   * @return True if the option could be found, false otherwise.
   */
  public boolean hasOption(String section, String option)
  {
    try
    {
      String options = configStore.getRequiredValue(section, "options");
      if (options != null)
      {
        // Options are split on commas with no trimming, so "a, b" holds " b" and does not match
        // "b".
        String[] optionList = unquote(options).split(",");
        for (String item : optionList)
        {
          if (item.equals(option))
            return true;
        }
      }
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return false;
  }
  
  /**
   * Adds an option to or removes it from the comma separated "options" parameter of a given section.<br/><br/>
   * @param section The key of the parameter group (such as "romimage").
   * @param option The option to add or remove.
   * @param enabled True if the option should be added, false if it should be removed.
   */
  public void setOption(String section, String option, boolean enabled)
  {
    try
    {
      String options = configStore.getRequiredValue(section, "options");
      String newOptions;
      
      if (options == null)
      {
        // Removing an option from a section without options needs no change.
        if (!enabled)
          return;
        
        newOptions = quote(option);
      }
      else
      {
        String unquoted = unquote(options);
        String[] optionList = unquoted.split(",");
        
        if (!enabled)
        {
          String remaining = "";
          for (String item : optionList)
          {
            // Every occurrence of the option is removed, so duplicates disappear together.
            if (!item.equals(option))
            {
              if (remaining.length() > 0)
                remaining = remaining + ",";
              
              remaining = remaining + item;
            }
          }
          
          if (remaining.length() > 0)
          {
            configStore.editParameter(section, "options", quote(remaining), null);
            return;
          }
          
          // With no options left the parameter is removed entirely rather than written as an empty
          // quoted string.
          configStore.deleteParameter(section, "options");
          return;
        }
        
        for (String item : optionList)
        {
          if (item.equals(option))
            return;
        }
        
        // Appends without a comma when the current list is empty: "" and "fastboot" gives
        // "fastboot", "a" gives "a,fastboot".
        newOptions = quote((unquoted.length() > 0 ? unquoted + "," : unquoted) + option);
      }
      
      configStore.editParameter(section, "options", newOptions, null);
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }
  
  /**
   * Gets the CPU quantum of the Bochs configuration file.<br/><br/>
   * @return The CPU quantum or 16 if it is not defined.
   */
  public int getQuantum()
  {
    // 16 is returned when the value is missing, unparsable, or the section is absent.
    int quantum = 16;
    
    try
    {
      String value = configStore.getRequiredValue("cpu", "quantum");
      if (value != null)
        quantum = Integer.parseInt(value);
    }
    catch (ParameterFile.ParameterNotFoundException | NumberFormatException e)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return quantum;
  }
  
  /**
   * Enables or disables voodoo.<br/><br/>
   * @param value True if voodoo should be enabled, false otherwise.
   */
  public void setVoodoo(boolean value)
  {
    try
    {
      if (value == true)
      {
        configStore.editParameter("plugin_ctrl", "voodoo", "1", null);
        // Placed before the "pci" entry if it does not exist yet; voodoo is not put into a PCI
        // slot here.
        configStore.insertParameter("voodoo", "enabled=1,model=voodoo1", "pci");
      }
      else
      {
        configStore.deleteParameter("plugin_ctrl", "voodoo");
        
        configStore.removeEntry("voodoo");
        // Clearing the slot reads "pci" afresh after removeEntry, so a voodoo slot is dropped even
        // when the voodoo entry was already gone.
        configStore.clearSlot(null, "voodoo");
      }
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }
  
  /**
   * Determines whether VOODOO is enabled or not.<br/><br/>
   * @return True if the voodoo plug-in and the voodoo device are enabled, false otherwise.
   */
  public boolean isVoodooEnabled()
  {
    try
    {
      String pluginValue = configStore.getRequiredValue("plugin_ctrl", "voodoo");
      // Both the plugin flag and the device entry must be exactly "1"; if either is missing the
      // not-found path gives false.
      String value = configStore.getRequiredValue("voodoo", "enabled");

      return "1".equals(pluginValue) && "1".equals(value);
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return false;
  }
  
  /**
   * Gets an option of the voodoo section.<br/><br/>
   * @param voodooOption The voodoo option to read (e.g. "model").
   * @param defaultValue The default value to be used if the option is not set.
   * @return The option value, defaultValue if the option is not set or null if the section could not be read.
   */
  public String getVoodooOption(String voodooOption, String defaultValue)
  {
    try
    {
      String value = configStore.getRequiredValue("voodoo", voodooOption);
      // A present section without the option yields defaultValue, while a missing section or read
      // error yields null.
      if (value == null)
        return defaultValue;
      
      return value;
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return null;
  }
  
  /**
   * Returns whether a CD-ROM drive is supposed to exist.<br/><br/>
   * @return True if a CD-ROM device is defined in the Bochs configuration file, false otherwise.
   */
  public boolean hasCdrom()
  {
    DeviceConfig filter = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        line = line.trim();
        
        // Lines are trimmed first, so indented entries still match, but commented "#ata" lines
        // never count as a CD-ROM.
        if (!line.startsWith("ata"))
          return false;

        String type = getParameterValue(line, "type");
        return "cdrom".equals(type);
      }
    };
    
    try
    {
      return filter.hasMarkedLine();
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return false;
  }
  
  /**
   * Gets the image path of the CD-ROM drive defined in the Bochs configuration file.<br/><br/>
   * @param pathBuffer Receives the image path of the CD-ROM drive.
   * @return True if the CD-ROM is inserted, false otherwise.
   */
  public boolean readCdromImage(StringBuffer pathBuffer)
  {
    DeviceConfig filter = new CdromFilter(this, pathBuffer);
    
    try
    {
      return filter.hasMarkedLine();
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return false;
  }
  
  /**
   * Changes the CD-ROM image in the Bochs configuration file.<br/><br/>
   * @param cdromImage The new CD-ROM image path or null to keep the current one.
   * @param inserted True if the CD-ROM should be inserted, false if it should be ejected.
   */
  public void setCdromImage(String cdromImage, final boolean inserted)
  {
    // A null image stays null after quote, which the filter uses to keep the current path.
    final String imagePath = quote(cdromImage);
    
    DeviceConfig filter = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        line = line.trim();
        
        if (!line.startsWith("ata"))
          return false;

        String type = getParameterValue(line, "type");
        return "cdrom".equals(type);
      }
      
      @Override
      public String transformLine(String line)
      {
        if (imagePath != null)
          line = replaceParameter(line, "path", imagePath);
        
        // The status is always rewritten; replaceParameter is used, so a line without status is
        // not expected to gain one.
        return replaceParameter(line, "status", inserted ? "inserted" : "ejected");
      }
    };
    
    try
    {
      filter.transformLines();
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }
  
  /**
   * Gets the image path of the floppy drive defined in the Bochs configuration file.<br/><br/>
   * @param pathBuffer Receives the image path of the floppy drive.
   * @return True if the floppy disk is inserted, false otherwise.
   */
  public boolean readFloppyImage(final StringBuffer pathBuffer)
  {
    DeviceConfig filter = new FloppyFilter(this, pathBuffer);
    
    try
    {
      return filter.hasMarkedLine();
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return false;
  }
  
  /**
   * Returns whether a floppy drive is supposed to exist.<br/><br/>
   * @return True if a floppy device is defined in the Bochs configuration file, false otherwise.
   */
  public boolean hasFloppy()
  {
    try
    {
      // Only presence of a "floppya" entry is checked, not whether a disk is inserted.
      return configStore.readValue("floppya") != null;
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return false;
  }
  
  /**
   * Changes the floppy image in the Bochs configuration file.<br/><br/>
   * @param floppySize The floppy size parameter (such as "1_44").
   * @param floppyImage The new floppy image path.
   * @param enabled True if the floppy disk should be inserted, false if it should be ejected.
   * @param writeProtected True if the floppy disk should be write protected.
   */
  public void setFloppyImage(final String floppySize, final String floppyImage, final boolean enabled, final boolean writeProtected)
  {
    final String imagePath = quote(floppyImage);
    
    // floppya: 1_44="a.img", status=inserted
    DeviceConfig filter = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        String key = getKey(line);
        return key != null && key.equals("floppya");
      }
      
      @Override
      public String transformLine(String line)
      {
        if (floppySize != null && imagePath != null)
        {
          // All three size keys are removed first so exactly one size/path pair remains, e.g.
          // 720k="a.img" becomes 1_44="b.img".
          line = removeParameter(line, "720k"); // remove if present
          line = removeParameter(line, "1_44");
          line = removeParameter(line, "2_88");
          // The new size parameter is placed before "status" so the line keeps the size=path,
          // status order.
          line = buildLine(line, floppySize, imagePath, "status");
        }

        line = replaceParameter(line, "status", enabled ? "inserted" : "ejected");
        
        if (writeProtected)
          line = buildLine(line, "write_protected", "1", null);
        else 
          line = replaceParameter(line, "write_protected", "0");
  
        return line;
      }
    };
    
    try
    {
      filter.transformLines();
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }
  
  /**
   * Gets the image path of the primary disk drive defined in the Bochs configuration file.<br/><br/>
   * @param pathBuffer Receives the image path.
   * @param modeBuffer Receives the disk mode.
   * @param geometry Receives the geometry of flat disks.
   * @return True if a primary hard disk is enabled in the Bochs configuration file, false otherwise.
   */
  public boolean readPrimaryDisk(StringBuffer pathBuffer, StringBuffer modeBuffer, Map<String,String> geometry)
  {
    DeviceConfig filter = new PrimaryDiskFilter(this, pathBuffer, modeBuffer, geometry);
    
    try
    {
      // Comment stripping is turned off so the filter also sees commented-out "#ata0-master"
      // lines.
      filter.stripComments = false;
      return filter.hasMarkedLine();
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return false;
  }
  
  /**
   * Changes the primary disk image in the Bochs configuration file.<br/><br/>
   * @param diskImage The new disk image path.
   */
  public void setPrimaryDisk(String diskImage, final String diskMode, final Map<String,String> options, final boolean enabled)
  {
    // Null means the path parameter is left unchanged.
    final String imagePath = (diskImage != null ? quote(diskImage) : null);
    
    // ata0-master: type=disk, path="machines/xp.img", mode=flat, cylinders=306, heads=4, spt=17
    DeviceConfig filter = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        String key = this.getKey(line);
        if (key == null)
          return false;
        
        // Both the active and the commented-out primary disk line are edited, so disabling and
        // re-enabling keep the settings.
        if (!key.equals("ata0-master") && !key.equals("#ata0-master"))
          return false;
        
        String type = this.getParameterValue(line, "type");
        return "disk".equals(type);
      }
      
      @Override
      public String transformLine(String line)
      {
        if (imagePath != null)
          line = buildLine(line, "path", imagePath, null);

        if (diskMode != null)
          line = buildLine(line, "mode", diskMode, null);
        
        // Geometry is always cleared first, so a call without options leaves a line with no
        // geometry at all.
        line = removeParameter(line, "cylinders"); // remove if present
        line = removeParameter(line, "heads");
        line = removeParameter(line, "spt");

        if (options != null && options.size() > 0)
        {
          String cylinders = options.get("cylinders");
          if (cylinders != null)
            line = buildLine(line, "cylinders", cylinders, null);
            
          String heads = options.get("heads");
          if (heads != null)
            line = buildLine(line, "heads", heads, null);
          
          String spt = options.get("spt");
          if (spt != null)
            line = buildLine(line, "spt", spt, null);
        }
        
        // Enabling strips exactly one leading "#"; a line commented twice stays commented.
        if (enabled && line.startsWith("#"))
          line = line.substring(1);

        if (!enabled && !line.startsWith("#"))
          line = "#" + line;
        
        return line;
      }
    };
    
    try
    {
      // Must be off, otherwise "#ata0-master" lines would be hidden and a disabled disk could not
      // be re-enabled.
      filter.stripComments = false;
      filter.transformLines();
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }
  
  public boolean hasPrimaryDisk()
  {
    DeviceConfig filter = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        String key = this.getKey(line);
        
        if ("ata0-master".equals(key) || "#ata0-master".equals(key))
        {
          String type = this.getParameterValue(line, "type");
          if ("disk".equals(type))
            return true;
        }
        
        return false;
      }
    };
    
    try
    {
      filter.stripComments = false;
      return filter.hasMarkedLine();
    }
    catch (Exception e) 
    {
      logError(e.getMessage());
    }
    
    return false;
  }
  
  /**
   * Gets the image path of the first secondary disk drive (not vvfat)
   * defined in the Bochs configuration file.<br/><br/>
   * @param pathBuffer Receives the image path.
   * @param modeBuffer Receives the disk mode.
   * @param geometry Receives the geometry of flat disks.
   * @return True if a secondary hard disk is enabled in the Bochs configuration file, false otherwise.
   */
  public boolean readSecondaryDisk(final StringBuffer pathBuffer, final StringBuffer modeBuffer, final Map<String,String> geometry)
  {
    DeviceConfig filter = new SecondaryDiskFilter(this, pathBuffer, modeBuffer, geometry);

    try {
      filter.stripComments = false;
      return filter.hasMarkedLine();
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return false;
  }
  
  /**
   * Changes the secondary disk images (not vvfat) in the Bochs configuration file.<br/><br/>
   * @param diskImage The new disk image path.
   */
  public void setSecondaryDisk(String diskImage, final String diskMode, final Map<String,String> options, final boolean enabled)
  {
    // ata0-slave: type=disk, path="machines/xp.img", mode=flat, cylinders=306, heads=4, spt=17
    // ata1-master: type=disk, path="machines/xp.img", mode=flat, cylinders=306, heads=4, spt=17
    // ata1-slave: type=disk, path="machines/xp.img", mode=flat, cylinders=306, heads=4, spt=17
    // #ata0-slave: type=disk, path="machines/xp.img", mode=flat, cylinders=306, heads=4, spt=17
    // #ata1-master: type=disk, path="machines/xp.img", mode=flat, cylinders=306, heads=4, spt=17
    // #ata1-slave: type=disk, path="machines/xp.img", mode=flat, cylinders=306, heads=4, spt=17
    
    final String path = (diskImage != null ? quote(diskImage) : null);
    
    DeviceConfig filter = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        line = line.trim();
        String key = this.getKey(line);
        
        if (key == null)
          return false;
        
        // Every matching secondary line is edited, so all of ata0-slave, ata1-master and
        // ata1-slave receive the same path and geometry.
        if (!key.equals("ata0-slave") && !key.equals("#ata0-slave") && !key.equals("ata1-master")
            && !key.equals("#ata1-master") && !key.equals("ata1-slave") && !key.equals("#ata1-slave"))
          return false;

        String type = this.getParameterValue(line, "type");
        if (type == null || !type.equals("disk"))
          return false;
        
        String mode = this.getParameterValue(line, "mode");
        // A missing mode counts as a normal disk here, unlike in hasSecondaryDisk and the read
        // filter which require a mode.
        return mode == null || !mode.equals("vvfat");
      }
      
      @Override
      public String transformLine(String line)
      {
        line = line.trim();
        
        if (path != null)
          line = buildLine(line, "path", path, null);

        if (diskMode != null)
          line = buildLine(line, "mode", diskMode, null);
        
        line = removeParameter(line, "cylinders"); // remove if present
        line = removeParameter(line, "heads");
        line = removeParameter(line, "spt");

        if (options != null && options.size() > 0)
        {
          String cylinders = options.get("cylinders");
          if (cylinders != null)
            line = buildLine(line, "cylinders", cylinders, null);
            
          String heads = options.get("heads");
          if (heads != null)
            line = buildLine(line, "heads", heads, null);
          
          String spt = options.get("spt");
          if (spt != null)
            line = buildLine(line, "spt", spt, null);
        }
        
        if (enabled && line.startsWith("#"))
          line = line.substring(1);

        if (!enabled && !line.startsWith("#"))
          line = "#" + line;
        
        return line;
      }
    };
    
    try {
      filter.stripComments = false;
      filter.transformLines();
    }
    catch (Exception e) {
      logError(e.getMessage());
    }
  }
  
  public boolean hasSecondaryDisk()
  {
    DeviceConfig filter = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        line = line.trim();
        
        if (line.length() == 0)
          return false;

        String key = this.getKey(line);
        if (key == null)
          return false;
        
        if (key.equals("ata0-slave") || key.equals("ata1-master") || key.equals("ata1-slave")
            || key.equals("#ata0-slave") || key.equals("#ata1-master") || key.equals("#ata1-slave"))
        {
          String type = this.getParameterValue(line, "type");
          String vvfat = this.getParameterValue(line, "mode");
          
          // A disk line without a mode parameter is not counted, although setSecondaryDisk would
          // edit it.
          if (type != null && type.equals("disk") && vvfat != null && !vvfat.equals("vvfat"))
            return true;
        }

        return false;
      }
    };
    
    try
    {
      filter.stripComments = false;
      return filter.hasMarkedLine();
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return false;
  }
  
  /**
   * Gets the directory path of the vvfat disk drive defined in the Bochs configuration file.<br/><br/>
   * @param pathBuffer Used to to store the path of the vvfat directory.
   * @param options Used to return the parameters of the vvfat drive.
   * @return True if an enabled vvfat drive is defined in the Bochs configuration file, false otherwise.
   */
  public boolean readVvfatDisk(final StringBuffer pathBuffer, final Map<String,String> options)
  {
    DeviceConfig filter = new VvfatFilter(this, pathBuffer, options);
    
    try
    {
      filter.stripComments = false;
      return filter.hasMarkedLine();
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return false;
  }
  
  /**
   * Changes the vvfat disk image in the Bochs configuration file.<br/><br/>
   * @param directoryPath The new vvfat disk image path.
   */
  public void setVvfatDisk(final String directoryPath, final Map<String,String> options, final boolean enabled)
  {
    // ata0-slave: type=disk, path="machines/xp.img", mode=vvfat, cylinders=306, heads=4, spt=17
    // ata1-master: type=disk, path="machines/xp.img", mode=vvfat, cylinders=306, heads=4, spt=17
    // ata1-slave: type=disk, path="machines/xp.img", mode=vvfat, cylinders=306, heads=4, spt=17
    // #ata0-slave: type=disk, path="machines/xp.img", mode=vvfat, cylinders=306, heads=4, spt=17
    // #ata1-master: type=disk, path="machines/xp.img", mode=vvfat, cylinders=306, heads=4, spt=17
    // #ata1-slave: type=disk, path="machines/xp.img", mode=vvfat, cylinders=306, heads=4, spt=17
    
    final String path = quote(directoryPath);
    
    DeviceConfig filter = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        line = line.trim();

        // Any ata line, including cdrom channels, passes this check; the type and mode tests below
        // narrow it.
        if (!line.startsWith("ata") && !line.startsWith("#ata"))
          return false;
        
        String type = this.getParameterValue(line, "type");
        String vvfat = this.getParameterValue(line, "mode");
        
        return "disk".equals(type) && "vvfat".equals(vvfat);
      }
      
      @Override
      public String transformLine(String line)
      {
        // The path is replaced, not built, so a vvfat line without a path parameter is not
        // expected to gain one; a null path keeps the current one.
        if (path != null)
          line = this.replaceParameter(line, "path", path);
        line = line.trim();
        
        line = removeParameter(line, "cylinders"); // remove if present
        line = removeParameter(line, "heads");
        line = removeParameter(line, "spt");
        
        if (options != null && options.size() > 0)
        {
          String cylinders = options.get("cylinders");
          if (cylinders != null)
            line = buildLine(line, "cylinders", cylinders, null);
            
          String heads = options.get("heads");
          if (heads != null)
            line = buildLine(line, "heads", heads, null);
          
          String spt = options.get("spt");
          if (spt != null)
            line = buildLine(line, "spt", spt, null);
        }
        
        if (enabled && line.startsWith("#"))
          line = line.substring(1);

        if (!enabled && !line.startsWith("#"))
          line = "#" + line;
        
        return line;
      }
    };
    
    try {
      filter.stripComments = false;
      filter.transformLines();
    }
    catch (Exception e) {
      logError(e.getMessage());
    }
  }
  
  public boolean hasVvfatDisk()
  {
    DeviceConfig filter = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        line = line.trim();
        // A line not starting with "ata" is treated as disabled and counts only when it starts
        // with "#ata".
        boolean disabled = !line.startsWith("ata");
          
        if (disabled && !line.startsWith("#ata"))
          return false;
        
        String type = this.getParameterValue(line, "type");
        String mode = this.getParameterValue(line, "mode");
        
        return "disk".equals(type) && "vvfat".equals(mode);
      }
    };
    
    try {
      filter.stripComments = false;
      return filter.hasMarkedLine();
    }
    catch (Exception e) {
      logError(e.getMessage());
    }
    
    return false;
  }
  
  /**
   * Determines the network card type that is in use.<br/><br/>
   * @return The network card type (NE2000 PCI, NE2000 ISA, E1000 (PCI) or NONE).
   */
  public String getNetworkCard()
  {
    // determines if NE2000 PCI is inserted
    DeviceConfig filter = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        String key = this.getKey(line);
        if (key == null)
          return false;
        
        if (!key.equals("pci"))
          return false;
        
        String status = this.getParameterValue(line, "enabled");
        if ("0".equals(status))
          return false;
        
        // Uses the enclosing findSlotWith with the pci line itself as the value, so no file read
        // happens here.
        return this.findSlotWith(line, "ne2k") != null;
      }
    };
    
    try
    {
      try
      {
        // a missing "enabled" parameter also counts as enabled
        String status = configStore.getRequiredValue("ne2k", "enabled");
        // NE2000 is checked before E1000, so when both are enabled only NE2000 is reported.
        if (status == null || status.equals("1"))
        {
          if (filter.hasMarkedLine())
            return "NE2000 PCI";

          // An enabled ne2k without a PCI slot, or with PCI disabled, is reported as ISA.
          return "NE2000 ISA";
        }
      }
      catch (ParameterFile.ParameterNotFoundException nf)
      {
      }
      
      try
      {
        // a missing "enabled" parameter also counts as enabled
        String status = configStore.getRequiredValue("e1000", "enabled");
        if (status == null || status.equals("1"))
          return "E1000 (PCI)";
      }
      catch (ParameterFile.ParameterNotFoundException nf)
      {
      }
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return "NONE";
  }
    
  /**
   * Changes the emulated network card in the Bochs configuration file.<br/><br/>
   * @param deviceName The name of the emulated network card (NE2000 PCI, NE2000 ISA, E1000 (PCI) or NONE).
   */
  public void setNetworkCard(final String deviceName)
  {
    // pci   : enabled=1, slot1=ne2k
    // ne2k  : enabled=1, card=0, type=isa|pci, mac=..., ethmod=slirp, ioaddr=0x240, irq=9
    // e1000 : enabled=1, card=0, mac=..., ethmod=slirp
    DeviceConfig filter = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        String key = this.getKey(line);
        return key != null && key.equals("plugin_ctrl");
      }
      
      @Override
      public String transformLine(String line)
      {
        if (deviceName.equals("NE2000 ISA") || deviceName.equals("NE2000 PCI"))
        {
          line = buildLine(line, "ne2k", "1", null);
          // Selecting an NE2000 drops the e1000 plugin so only one network card stays loaded.
          line = removeParameter(line, "e1000");
        }
        else
        {
          if (deviceName.equals("E1000 (PCI)"))
          {
            line = buildLine(line, "e1000", "1", null);
          }
          else
          {
            line = removeParameter(line, "e1000");
          }
          
          line = removeParameter(line, "ne2k");
        }
        
        return line;
      }
    };
    
    DeviceConfig filter1 = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        String key = this.getKey(line);
        return key != null && key.equals("pci");
      }
      
      @Override
      public String transformLine(String line)
      {
        if (deviceName.equals("NE2000 PCI"))
        {
          String slotName = this.findSlotWith(line, "ne2k");
          if (slotName == null)
            slotName = this.findFreeSlot(line);
          
          // If all five slots are taken findFreeSlot returns null, and the card gets no slot.
          if (slotName != null)
            line = buildLine(line, slotName, "ne2k", null);
        }
        else
        {
          String slotName = this.findSlotWith(line, "ne2k");
          if (slotName != null)
            line = this.removeParameter(line, slotName);
          
          if (deviceName.equals("NONE"))
          {
            slotName = this.findSlotWith(line, "e1000");
            if (slotName != null)
              line = this.removeParameter(line, slotName);
          }
        }
        
        return line;
      }
    };
    
    try
    {
      if (deviceName.equals("NE2000 ISA") || deviceName.equals("NE2000 PCI"))
      {
        String ne2k = configStore.readValue("ne2k");
        if (ne2k == null)
        {
          if (deviceName.equals("NE2000 ISA"))
            configStore.insertParameter("ne2k", "enabled=1,card=0,type=isa,mac=b0:c4:28:00:00:00,ioaddr=0x320,irq=3,ethmod=slirp", "pci");
          else
            configStore.insertParameter("ne2k", "enabled=1,card=0,type=pci,mac=b0:c4:28:00:00:00,ethmod=slirp", "pci");
        }
        else
        {
          if (deviceName.equals("NE2000 ISA"))
          {
            // The fourth argument names the parameter the new value is placed before, keeping
            // type, ioaddr, irq, mac in order.
            configStore.editParameter("ne2k", "type", "isa", "mac");
            configStore.editParameter("ne2k", "irq", "3", "ethmod");
            configStore.editParameter("ne2k", "ioaddr", "0x320", "irq");
          }
          else
          {
            configStore.editParameter("ne2k", "type", "pci", "mac");
            
            // PCI cards get their resources from the bus, so ISA irq and ioaddr are dropped.
            configStore.deleteParameter("ne2k", "irq"); // remove from the configuration file
            configStore.deleteParameter("ne2k", "ioaddr"); // remove from the configuration file
          }
          
          configStore.editParameter("ne2k", "card", "0", "type");
          configStore.editParameter("ne2k", "enabled", "1", "card");
        }
        
        // The other card's entry is removed so getNetworkCard and hasNoNicConflict see a single
        // card.
        configStore.removeEntry("e1000");
      }
      else
      {
        if (deviceName.equals("E1000 (PCI)"))
        {
          String e1000 = configStore.readValue("e1000");
          if (e1000 == null)
            configStore.insertParameter("e1000", "enabled=1,card=0,mac=b0:c5:28:00:00:00,ethmod=slirp", "pci");
          else
          {
            configStore.editParameter("e1000", "card", "0", "mac");
            configStore.editParameter("e1000", "enabled", "1", "card");
          }
        }
        else
          configStore.removeEntry("e1000");
        
        configStore.removeEntry("ne2k");
      }
    
      // The entries are written before the filters run, and plugin_ctrl is edited before the PCI
      // slots.
      filter.transformLines();
      filter1.transformLines();
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }

  public void setEthernetMode(String cardName, boolean slirp)
  {
    try
    {
      String section;
      if (cardName.equals("NE2000 ISA") || cardName.equals("NE2000 PCI"))
        section = "ne2k";
      else
        if (cardName.equals("E1000 (PCI)"))
        section = "e1000";
      else
        return;
     
      // Only "slirp" or "vnet" is written; an unknown card name leaves the file unchanged.
      configStore.editParameter(section, "ethmod", (slirp ? "slirp" : "vnet"), null);
    }
    catch (ParameterFile.ParameterNotFoundException nf) 
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }

  /**
   * Maps display names to Bochs cpu model names; toDisplayCpuModel is the inverse and both lists
   * must stay in sync.
   */
  public String toBochsCpuModel(String cpuModel)
  {
    if (cpuModel.equals("Pentium"))
      return "pentium";
    else

    if (cpuModel.equals("Pentium MMX"))
      return "pentium_mmx";
    else
      
    if (cpuModel.equals("Pentium II"))
      return "p2_klamath";
    else
      
    if (cpuModel.equals("Pentium III"))
      return "p3_katmai";
    else
      
    if (cpuModel.equals("Pentium IV"))
      return "p4_willamette";
    else
      
    if (cpuModel.equals("Celeron D336"))
      return "p4_prescott_celeron_336";
    else
      
    if (cpuModel.equals("Core Duo T2400"))
      return "core_duo_t2400_yonah";
    else
      
    if (cpuModel.equals("Atom N270"))
      return "atom_n270";
    else
      
    if (cpuModel.equals("Core Duo T9600"))
      return "core2_penryn_t9600";
    else
      
    if (cpuModel.equals("Core I5 520M"))
      return "corei5_arrandale_m520";
    else
      
      return null;
  }

  /**
   * Returns the Bochs processors:cores:threads triple, e.g. "1:2:2" is one processor with two
   * cores of two threads each.
   */
  public String getCpuCount(String cpuName)
  {
    if (cpuName == null)
      return "1";
    else
      
    if (cpuName.equals("Core Duo T2400"))
      return "1:2:1";
    else
      
    if (cpuName.equals("Atom N270"))
      return "1:1:2";
    else
      
    if (cpuName.equals("Core Duo T9600"))
      return "1:2:1";
    else
      
    if (cpuName.equals("Core I5 520M"))
      return "1:2:2";
    else
      
      return "1";
  }

  /**
   * Changes the emulated CPU in the Bochs configuration file and adapts the BIOS
   * and the devices that depend on the CPU family.<br/><br/>
   * @param cpuModel The CPU family (386, 486, 586, 686 or 686X64).
   * @param cpuName The model of the emulated CPU.
   */
  public void configureCpu(final String cpuModel, final String cpuName)
  {
    // pci   : enabled=1, slot1=..., slot2=..., slot3=..., slot4=..., slot5=..., chipset=...
    // 686 : i440fx
    // 586 : i430fx
    DeviceConfig filter = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        String key = this.getKey(line);
        return key != null && key.equals("pci");
      }
      
      @Override
      public String transformLine(String line)
      {
        // 386 and 486 turn the PCI bus off, and the other families turn it on with a chipset
        // chosen below.
        if (cpuModel.equals("386") || cpuModel.equals("486"))        
          return this.replaceParameter(line, "enabled", "0");
        
        line = this.replaceParameter(line, "enabled", "1");
        
        String chipset = "i440fx";
        if (cpuModel.equals("586"))
          chipset = "i430fx";
        
        return this.buildLine(line, "chipset", chipset, null);
      }
    };
    
    try
    {
      String vgaDevice;

      if (cpuName == null)
        configStore.deleteParameter("cpu", "model"); // remove if present
      else
        configStore.editParameter("cpu", "model", this.toBochsCpuModel(cpuName), null);
        
      if (this.getCpuCount(cpuName).equals("1"))
        configStore.deleteParameter("cpu", "count"); // remove if present
      else
        configStore.editParameter("cpu", "count", this.getCpuCount(cpuName), "ips");
                
      if (!isBudgetCpu(cpuName))
        configStore.deleteParameter("cpu", "quantum"); // remove if present
      
      if (cpuModel != null)
      {
        LinkedHashMap<String,String> biosMap;
        String configuredNic;
        String configuredSoundCard;
        
        // The cards are read before PCI is switched, since getNetworkCard reports an NE2000 as
        // ISA once PCI is off; fillBiosMap reads isPciEnabled, so it comes after the switch.
        configuredSoundCard = this.getSoundCard();
        configuredNic = this.getNetworkCard();
        filter.transformLines();

        biosMap = new LinkedHashMap<String,String>();
        this.fillBiosMap(biosMap, false);

        vgaDevice = this.getVgaExtension();

        if (cpuModel.equals("386") || cpuModel.equals("486"))  
        {
          // Without PCI the map holds only "BOCHS LEGACY", so that is the only BIOS chosen for
          // these families.
          this.setBiosImage(biosMap.get("BOCHS LEGACY"));
          
          // PCI-only devices are dropped or turned into their ISA form because the bus has just
          // been disabled.
          if (configuredSoundCard.equals("AudioPCI ES1370"))
            this.setSoundCard("NONE");
          
          if (configuredNic.equals("E1000 (PCI)"))
            setNetworkCard("NONE");
          else
            if (configuredNic.equals("NE2000 PCI"))
              setNetworkCard("NE2000 ISA");
          
          if (this.hasVgaDevice(vgaDevice))
            this.setVgaDevice(vgaDevice, false);
          
          if (this.isVoodooEnabled())
            setVoodoo(false);
        }
        else
        {
          this.setBiosImage(biosMap.get("BOCHS LATEST"));
          // getVgaExtension can return null, which would throw inside the filter in setVgaDevice
          // and only be logged.
          this.setVgaDevice(vgaDevice, true);
        }
        
        // disable USB for family 386 and 486
        if (cpuModel.equals("386") || cpuModel.equals("486"))
        {
          setUsbUhci(false);
          // After setUsbUhci(false) the plugin flag is removed entirely instead of left at "0".
          configStore.deleteParameter("plugin_ctrl", "usb_uhci");
        }
        
        // The "unmapped" plugin is enabled for all families except 686X64, where it is removed.
        if (!cpuModel.equals("686X64"))
          setPluginEnabled("unmapped", true);
        else
        {
          try
          {
            configStore.deleteParameter("plugin_ctrl", "unmapped");
          }
          catch (IOException e) 
          { 
            logError(e.getMessage());
          }
        }
      }
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }

  public String getCpuOption(String option)
  {
    try
    {
      return configStore.getRequiredValue("cpu", option);
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }

    return null;
  }

  public void setCpuParam(String paramName, String paramValue)
  {
    try
    {
      if (paramValue == null)
      {
        // A null value removes the cpu parameter instead of writing an empty one.
        configStore.deleteParameter("cpu", paramName);
      }
      else
      {
        configStore.editParameter("cpu", paramName, paramValue, null);
      }
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }

  public String getMemoryOption(String option)
  {
    try
    {
      return configStore.getRequiredValue("memory", option);
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }

    return null;
  }

  public void setMemory(final int guestMB, final int hostMB)
  {
    // memory: host=..., guest=...
    DeviceConfig filter = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        String key = this.getKey(line);
        return key != null && key.equals("memory");
      }
      
      @Override
      public String transformLine(String line)
      {
        // Values are only replaced, so a memory line missing guest or host is not expected to gain
        // them.
        line = replaceParameter(line, "guest", Integer.toString(guestMB));
        line = replaceParameter(line, "host", Integer.toString(hostMB));
        
        return line;
      }
    };
    
    try
    {
      filter.transformLines();
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }

  public boolean isBudgetCpu(String cpuName)
  {
    // These are the multi-core models from getCpuCount; only they keep a configured quantum.
    HashSet<String> budgetCpuNames = new HashSet<String>();
    budgetCpuNames.add("Core Duo T2400");
    budgetCpuNames.add("Core Duo T9600");
    budgetCpuNames.add("Atom N270");
    budgetCpuNames.add("Core I5 520M");

    return budgetCpuNames.contains(cpuName);
  }

  /**
   * Changes the emulated sound card in the Bochs configuration file.<br/><br/>
   * @param deviceName The name of the emulated sound card (AudioPCI ES1370, Sound Blaster 16 or NONE).
   */
  public void setSoundCard(final String deviceName)
  {
    // es1370 : enabled=1, wavemode=1, dmatimer=1000K
    // pci    : enabled=1, slot1=..., slot2=..., slot3=..., slot4=..., slot5=...
    ParameterFile filter = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        String key = this.getKey(line);
        return key != null && key.equals("plugin_ctrl");
      }
      
      @Override
      public String transformLine(String line)
      {
        if (deviceName.equals("Sound Blaster 16"))
        {          
          line = this.buildLine(line, "sb16", "1", null);
          line = this.removeParameter(line, "es1370");
        }
        else
        {          
          if (deviceName.equals("AudioPCI ES1370"))
            line = this.buildLine(line, "es1370", "1", null);
          else
            line = this.removeParameter(line, "es1370");
          
          line = this.removeParameter(line, "sb16");
        }
        
        return line;
      }
    };
    
    ParameterFile filter1 = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        String key = this.getKey(line);
        return key != null && key.equals("pci");
      }
      
      @Override
      public String transformLine(String line)
      {
        if (deviceName.equals("Sound Blaster 16") || deviceName.equals("NONE"))
        {
          String slotName = this.findSlotWith(line, "es1370");
          if (slotName != null)
            line = this.removeParameter(line, slotName);
        }
        
        return line;
      }
    };
    
    try
    {
      filter.transformLines();
      filter1.transformLines();
      
      if (deviceName.equals("Sound Blaster 16"))
      {
        // filter1 serves here just as a second handle on the same file, after both filters have
        // written it.
        String sb16 = filter1.readValue("sb16");
        if (sb16 == null)
          filter1.insertParameter("sb16", "enabled=1,wavemode=1,dmatimer=1000K", "pci");

        filter1.removeEntry("es1370");
      }
      else
      {
        if (deviceName.equals("AudioPCI ES1370"))
        {
          String es1370 = filter1.readValue("es1370");
          if (es1370 == null)
            filter1.insertParameter("es1370", "enabled=1,wavemode=1,dmatimer=1000K", "pci");
        }
        else
          filter1.removeEntry("es1370");

        filter1.removeEntry("sb16");
      }
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }

  /**
   * Determines the sound card type that is in use.<br/><br/>
   * @return The sound card type (Sound Blaster 16, AudioPCI ES1370 or NONE).
   */
  public String getSoundCard()
  {
    try
    {
      try
      {
        // a missing "enabled" parameter also counts as enabled
        String status = configStore.getRequiredValue("sb16", "enabled");
        // Sound Blaster 16 is checked first, so when both cards are enabled only it is reported.
        if (status == null || status.equals("1"))
          return "Sound Blaster 16";
      }
      catch (ParameterFile.ParameterNotFoundException nf)
      {
      }
      
      try
      {
        // a missing "enabled" parameter also counts as enabled
        String status = configStore.getRequiredValue("es1370", "enabled");
        if (status == null || status.equals("1"))
          return "AudioPCI ES1370";
      }
      catch (ParameterFile.ParameterNotFoundException nf)
      {
      }
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return "NONE";
  }

  public void setClockTime(String time)
  {
    try
    {
      configStore.editParameter("clock", "time0", quote(time), null);
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }

  public void setClockSync(String method) 
  {
    Map<String,String> clockMap = new LinkedHashMap<String,String>();
    
    if (method.equals("none"))
      clockMap.put("sync", "none");
    
    if (method.equals("slowdown"))
      clockMap.put("sync", "slowdown");
    
    if (method.equals("realtime") || method.equals("realtime & rtcsync"))
      clockMap.put("sync", "realtime");
    
    if (method.equals("both") || method.equals("both & rtcsync"))
      clockMap.put("sync", "both");
    
    // A null rtc_sync value is passed so updateParameters can drop the parameter for the
    // non-rtcsync methods.
    clockMap.put("rtc_sync", (method.equals("realtime & rtcsync") || method.equals("both & rtcsync") ? "1" : null));

    try 
    {
      configStore.updateParameters("clock", clockMap);
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }

  public String getClockSync()
  {
    try
    {
      Map<String,String> clockMap = configStore.readParameters("clock");
      String sync = clockMap.get("sync");
      
      if (sync == null || sync.length() == 0)
        return "none";
      
      String rtcSync = clockMap.get("rtc_sync");
      
      if (sync.equals("none"))
        return "none";
      
      if (sync.equals("slowdown"))
        return "slowdown";
      
      if (sync.equals("realtime"))
        return (rtcSync != null && rtcSync.equals("1") && rtcSync.length() != 0 ? "realtime & rtcsync" : "realtime");
      
      if (sync.equals("both"))
        return (rtcSync != null && rtcSync.equals("1") && rtcSync.length() != 0 ? "both & rtcsync" : "both");
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    // Null is returned for a missing section, a read error or an unknown sync value.
    return null;
  }

  public String getCpuFamilyLabel(String family)
  {
    // Gives the default model per family; families without a default, such as 386 and 486, return
    // null.
    if (family.equals("586"))
      return "Pentium";
    else
      
    if (family.equals("686"))
      return "Pentium IV";
    else
      
    if (family.equals("686X64"))
      return "Celeron D336";
    else
      
      return null;
  }

  // returns null if the value cannot be found
  
  public String getCpuModel()
  {
    try
    {
      String model = configStore.getRequiredValue("cpu", "model");
      return toDisplayCpuModel(model);
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return null;
  }

  public String toDisplayCpuModel(String cpuModel)
  {
    if (cpuModel == null)
      return null;
    
    if (cpuModel.equals("pentium"))
      return "Pentium";
    
    if (cpuModel.equals("pentium_mmx"))
      return "Pentium MMX";
    
    if (cpuModel.equals("p2_klamath"))
      return "Pentium II";
    
    if (cpuModel.equals("p3_katmai"))
      return "Pentium III";
    
    if (cpuModel.equals("p4_willamette"))
      return "Pentium IV";
    
    if (cpuModel.equals("p4_prescott_celeron_336"))
      return "Celeron D336";
    
    if (cpuModel.equals("core_duo_t2400_yonah"))
      return "Core Duo T2400";
    
    if (cpuModel.equals("atom_n270"))
      return "Atom N270";
    
    if (cpuModel.equals("core2_penryn_t9600"))
      return "Core Duo T9600";
    
    if (cpuModel.equals("corei5_arrandale_m520"))
      return "Core I5 520M";
    
    return null;
  }

  public String[] getCpuModelsFor(String family)
  {
    String[] models = new String[0];
    
    if (family.equals("586"))
      models = new String[] { "Pentium", "Pentium MMX" };
    else
    
    if (family.equals("686"))
      models = new String[] { "Pentium II", "Pentium III", "Pentium IV", "Core Duo T2400", "Atom N270" };
    else
      
    if (family.equals("686X64"))
      models = new String[] { "Celeron D336", "Core Duo T9600", "Core I5 520M" };
    
    return models;
  }

  public String getVgaExtension()
  {
    try
    {
      String extension = configStore.getRequiredValue("vga", "extension");
      
      if (extension == null)
        return null;

      // Matched by substring in this order, so a value containing both "none" and "vbe" reports
      // "VGA Simple".
      if (extension.contains("none"))
        return "VGA Simple";
      
      if (extension.contains("cirrus"))
        return "Cirrus";
      
      if (extension.contains("vbe"))
        return "VESA VBE";
      
      if (extension.contains("voodoo"))
        return "Voodoo Banshee";
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return null;
  }
  
  public boolean hasVgaDevice(String vgaExtension)
  {
    // Voodoo Banshee counts as present without a slot check, and every extension other than Cirrus,
    // a missing one included, is looked up as "pcivga".
    if ("Voodoo Banshee".equals(vgaExtension))
      return true;
    
    try
    {
      String deviceSlot = configStore.findSlotWith(null, ("Cirrus".equals(vgaExtension) ? "cirrus" : "pcivga"));
      return deviceSlot != null;
    }
    catch (Exception e)
    {
      logError(e.getMessage());
      return false;
    }
  }
  
  public void setVgaDevice(final String vgaExtension, final boolean enabled)
  {
    DeviceConfig filter = new DeviceConfig()
    {
      @Override
      public boolean matchesLine(String line)
      {
        String key = this.getKey(line);
        return key != null && key.equals("pci");
      }
      
      @Override
      public String transformLine(String line)
      {
        if (enabled == true)
        {          
          // the PCI VGA devices to remove and the one to add
          String oldDeviceType = "pcivga";
          // The default case is Cirrus: pcivga is removed and cirrus added.
          String newDeviceType = "cirrus";
          String thirdDeviceType = null;
          
          if (vgaExtension.equals("Cirrus"))
            ; // keep the default types
          else
            if (vgaExtension.equals("Voodoo Banshee"))
            {
              oldDeviceType = "cirrus";
              thirdDeviceType = "pcivga";
              // Voodoo Banshee removes both PCI VGA devices and adds none in their place.
              newDeviceType = null;
            }
          else
          {
            oldDeviceType = "cirrus";
            newDeviceType = "pcivga";
          }
          
          String slotName = this.findSlotWith(line, oldDeviceType);
          if (slotName != null)
            line = this.removeParameter(line, slotName);
          
          if (thirdDeviceType != null)
          {
            slotName = this.findSlotWith(line, thirdDeviceType);
            if (slotName != null)
              line = this.removeParameter(line, slotName);
          }
          
          if (newDeviceType != null)
          {
            // An existing slot is reused so enabling twice does not fill a second slot.
            slotName = this.findSlotWith(line, newDeviceType);
            if (slotName == null)
              slotName = this.findFreeSlot(line);
            
            line = this.buildLine(line, slotName, newDeviceType, null);
          }
        }
        else
        {
          String slotName = this.findSlotWith(line, "cirrus");
          if (slotName != null)
            line = this.removeParameter(line, slotName);
        
          slotName = this.findSlotWith(line, "pcivga");
          if (slotName != null)
            line = this.removeParameter(line, slotName);
        }
        
        return line;
      }
    };
    
    try
    {
      filter.transformLines();
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }

  public void setRealtimeVga(boolean enabled)
  {
    try
    {
      configStore.editParameter("vga", "realtime", (enabled ? "1" : "0"), null);
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }

  /**
   * Changes the emulated BIOS in the Bochs configuration file.<br/><br/>
   * @param imagePath The new BIOS image path.
   */
  public void setBiosImage(String imagePath)
  {
    try
    {
      configStore.editParameter("romimage", "file", imagePath, null);
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }
  
  public void setVgaBiosImage(String imagePath)
  {
    try
    {
      configStore.editParameter("vgaromimage", "file", imagePath, null);
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
  }
  
  public String fillBiosMap(Map<String,String> biosMap, boolean forVga)
  {
    // The caller's map is cleared and refilled, so it always reflects the current PCI state.
    biosMap.clear();
    
    if (forVga)
    {
      biosMap.put("SVGA CIRRUS", "$BXSHARE/bios/VGABIOS-lgpl-latest-cirrus");
      biosMap.put("SVGA VESA VBE", "$BXSHARE/bios/VGABIOS-lgpl-latest");
      biosMap.put("VGA", "$BXSHARE/bios/VGABIOS-elpin-2.40");
      
      // The SeaBIOS and Banshee VGA images are listed only while PCI is enabled.
      if (this.isPciEnabled())
      {
        biosMap.put("SVGA CIRRUS SEABIOS", "$BXSHARE/bios/vgabios-cirrus.bin-1.13.0");
        biosMap.put("VOODO BANSHEE", "$BXSHARE/bios/VGABIOS-lgpl-latest-banshee");
      }
    }
    else
    {
      biosMap.put("BOCHS LEGACY", "$BXSHARE/bios/BIOS-bochs-legacy");
      if (this.isPciEnabled())
      {
        biosMap.put("BOCHS LATEST", "$BXSHARE/bios/BIOS-bochs-latest");
        biosMap.put("SEABIOS 1.7.0", "$BXSHARE/bios/bios.bin-1.7.0");
        biosMap.put("SEABIOS 1.8.0", "$BXSHARE/bios/bios.bin-1.8.0");
        biosMap.put("SEABIOS 1.13.0", "$BXSHARE/bios/bios.bin-1.13.0");
      }
    }
    
    // romimage: file="$BXSHARE/bios/BIOS-bochs-latest", address=0x00000000, options=fastboot
    // vgaromimage: file="$BXSHARE/bios/VGABIOS-lgpl-latest", address=0x00000000, options=0
    String biosImage = null;
    String selectedBios = null;
    
    if (forVga)
    {
      try
      {
        biosImage = configStore.getRequiredValue("vgaromimage", "file");
      }
      catch (ParameterFile.ParameterNotFoundException nf)
      {
      }
      catch (Exception e)
      {
        logError(e.getMessage());
      }
    }
    else
      biosImage = this.getRomImage();
    
    if (biosImage != null)
    {   
      Iterator<String> biosKeys = biosMap.keySet().iterator();
      while (biosKeys.hasNext())
      {
        String key = biosKeys.next();
        String value = biosMap.get(key);
        
        // Matches the configured file exactly, so a quoted or backslash path never equals a list
        // entry and becomes CUSTOM.
        if (value.equals(biosImage))
        {
          selectedBios = key;
          break;
        }
      }
      
      if (selectedBios == null)
      {
        // Backslashes are normalized so the name after the last separator is taken, e.g.
        // "C:\bios\x.bin" gives "CUSTOM (x.bin)".
        biosImage = biosImage.replace("\\", "/");
        
        String filename = biosImage.substring(biosImage.lastIndexOf("/") + 1);
        
        selectedBios = "CUSTOM (" + filename + ")";
        biosMap.put(selectedBios, biosImage);
        
        // A custom image returns early, so the "CUSTOM (...)" placeholder is added only when a
        // known image matched.
        return selectedBios;
      }
    
      biosMap.put("CUSTOM (...)", "");
    }
    
    return selectedBios;
  }
  
  public String getRomImage()
  {
    try
    {
      return configStore.getRequiredValue("romimage", "file");
    }
    catch (ParameterFile.ParameterNotFoundException nf)
    {
    }
    catch (Exception e)
    {
      logError(e.getMessage());
    }
    
    return null;
  }
  
  /**
   * Formats an integer value as return value that can be used as Bochs parameter value.<br/><br/>
   * <b>Examples:</b> The call <i>formatSize(1000000)</i> gets as return value "1M" and 
   * the call <i>formatSize(1000)</i> gets "1K".<br/><br/>
   * @param size The integer value.
   * @return The Bochs parameter value corresponding to the given integer.
   */
  public String formatSize(int size)
  {
    // Decimal units are used: 2000000 gives "2M", 1500 gives "1500" only if not divisible by 1000,
    // and 0 gives "0M".
    if (size % 1000000 == 0)
      return (size / 1000000) + "M";
    
    if (size % 1000 == 0)
      return (size / 1000) + "K";
      
    return size + "";
  }
  
  /**
   * Determines whether the PCI bus is enabled.<br/><br/>
   * @return True if the "pci" entry exists and is not disabled, false otherwise.
   */
  public boolean isPciEnabled()
  {
    try
    {
      // Only an explicit "0" disables the bus; a pci entry without "enabled" counts as enabled.
      if ("0".equals(configStore.getRequiredValue("pci", "enabled")))
        return false;
    }
    catch (ParameterFile.ParameterNotFoundException nf) {
      return false;
    }
    catch (Exception e)
    {
      logError(e.getMessage());
      return false;
    }
    
    return true;
  }
}
