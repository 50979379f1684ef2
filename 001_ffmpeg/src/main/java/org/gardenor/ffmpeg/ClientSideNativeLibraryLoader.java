package org.gardenor.ffmpeg;

import com.tridium.nre.platform.OperatingSystemEnum;
import com.tridium.sys.Nre;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.FileUtil;

/**
 * Core class to load the client side native libraries
 * from the module jar to the bin directory of the Niagara home.
 */
public class ClientSideNativeLibraryLoader
{
	protected static Logger log = Logger.getLogger("ffmpeg.load");

	protected static String bajaBinDirStr;
	
	protected static File  bajaBinDir;	
	
	static boolean nativesLoaded = false;

	/**
	 * These suffixes must match the DLL names packaged under nativeLib/x86_64 in this module.
	 */
	private static final String AVUTIL_VERSION     = "57";
	private static final String SWRESAMPLE_VERSION = "4";
	private static final String AVCODEC_VERSION    = "59";
	private static final String AVFORMAT_VERSION   = "59";
	private static final String SWSCALE_VERSION    = "6";
	
	public static final long NULL = 0;

// REGISTER THE LIBRARIES THAT NEED TO BE EXTRACTED AND LOADED BY THIS CLASS.
    static 
    {
       findNreBin();
       
       // Keep this order: each library is loaded after the ones it links against, avutil and
       // swresample before avcodec, and avcodec before avformat, so each dependency is already in
       // the process when the next one loads.
       loadLibraryFromThisModule("avutil-" + AVUTIL_VERSION + ".dll");
       loadLibraryFromThisModule("swresample-" + SWRESAMPLE_VERSION + ".dll");

       loadLibraryFromThisModule("avcodec-" + AVCODEC_VERSION + ".dll");

       loadLibraryFromThisModule("avformat-" + AVFORMAT_VERSION + ".dll");
       loadLibraryFromThisModule("swscale-" + SWSCALE_VERSION + ".dll");

       // The wrapper is loaded after the third party libraries.
       loadLibraryFromThisModule("ffmpeg-wrapper.dll");
    }


	/**
	 * Finds the file object representing the local filesystem path
	 * bin directory.
	 */
	protected static void findNreBin()
	{
		File bajaHome;
		
		bajaHome = Nre.getNiagaraHome();
		bajaBinDir = new File(bajaHome, "bin");
		bajaBinDir.mkdir();
		
		bajaBinDirStr = bajaBinDir.getAbsolutePath();
     }


   /**
    * Loads client-side dll counter part to this module into the client JVM.
    * It will extract the dll from this module, and copy it to the
    * local bin directory.
    */
   protected static Boolean loadLibraryFromThisModule(final String libName)
   {            
               // Every registered library is a Windows DLL, so on other systems nothing is
               // extracted or loaded and false is returned.
               if(!OperatingSystemEnum.isOS(OperatingSystemEnum.windows)){
                   log.warning("Unsupported OS, skipping library load");
                   return false;
               }
       // Extraction and loading run with this class's own permissions, not those of the code that
       // triggered class loading.
       return AccessController.doPrivileged(new PrivilegedAction<Boolean>()
         {
            @Override
            public Boolean run()
            {
               if(log.isLoggable(Level.FINE)) log.fine("Extracting:> " + libName);
              
               extractLibraryFromThisModule(libName);
               
               if(log.isLoggable(Level.FINE)) log.fine("JNI Loading:> " + libName);
               try
               {
               	// loadLibrary takes the name without its extension, e.g. avutil-57.dll becomes
               	// avutil-57.
               	System.loadLibrary(libName.substring(0, libName.indexOf(".dll")));
            	   
                  // The flag is shared by every call, so once one library has loaded, later calls
                  // return true even if their own load fails.
                  nativesLoaded = true;
               }
               catch (Throwable e)
               {
                  log.log(Level.SEVERE, "Could not load the third party dlls... : " + libName + " to client.", e);
               }
               
               return nativesLoaded;
            }
         });
         	
   }

	/**
	 * Extracts a library from the JAR to the local bin directory.
	 */
	protected static String extractLibraryFromThisModule(String libName)
	{
		return extractLibraryFromThisModule(bajaBinDir, libName);
	}

	     /**
     * Extracts a library from the JAR to the specified directory.
     * 
     * @param destDir the destination directory
     * @param libName the requested library name
     */
	protected static String extractLibraryFromThisModule(File destDir, String libName)
	{
	      String nativeLibPath;
	      BOrd libraryOrdInNiagaraModule;
	      BIFile libraryFileInJar;
	      File libraryDest;
	      
			try {
		      // Get the library file (*.dll) from this module as a "BIFile" object.
		      nativeLibPath = "module://ffmpeg/nativeLib/x86_64/" + libName;

			libraryOrdInNiagaraModule = BOrd.make(nativeLibPath);
	        libraryFileInJar = (BIFile) libraryOrdInNiagaraModule.get();
	        
	        // Remove existing
			libraryDest = new File(destDir, libName);
			
			// A stale copy is deleted first; if the delete fails, the error is only logged and the
			// copy still goes ahead.
			if(libraryDest.exists())
			{
				try { FileUtil.delete(libraryDest); }
				catch (IOException e) { log.log(Level.SEVERE, "Could not delete the existing third party libraries " + libName + " to client.", e); }
			}
   	        
   	        InputStream libraryBytesInJar = libraryFileInJar.getInputStream();
	        FileOutputStream libraryDestOut;
	        try { libraryDestOut = new FileOutputStream(libraryDest); }
	        catch (IOException e) { libraryBytesInJar.close(); throw e; }
	        byte[] buf = new byte[40*1024];
	        
	        try
	        {
		        while(true)
		        {
		          int n = libraryBytesInJar.read(buf);
		          if(log.isLoggable(Level.FINE)) log.fine("40K.");
	        	  if (n == -1)
		            break;
		        	  
		          libraryDestOut.write(buf, 0, n);
		        }  	      
	        }
	        finally
	        {
	          libraryDestOut.flush();
	          libraryDestOut.close();
	          libraryBytesInJar.close();
	        }
	        
	        return libraryDest.getAbsolutePath();
		}
		catch (IOException e)
		{
  	      log.log(Level.SEVERE, "IO exception occurred while transferring " + libName + " to client.", e);
  	      // The exception is unchecked and thrown outside the try in run(), so a failed copy
  	      // escapes the static initializer and class initialization fails.
  	      throw new DynamicLoadException("IO exception occurred while transferring " + libName + " to client.", e);
		}
	}
}
