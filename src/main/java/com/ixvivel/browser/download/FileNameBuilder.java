/*
 * Derives a download file name from the Content-Disposition header, the URL and the MIME type,
 * then tries to repair mis-decoded text in that name. buildFileName calls guessFileName when no
 * name is given. guessFileName takes a quoted or unquoted attachment filename, decodes a Base64
 * encoded word and strips directories. Failing that, it uses the last URL path segment, then the
 * URL hash or a fixed name, and it settles the extension through MimeTypeMap. getEncoding picks
 * the first charset the name round-trips in, and that choice decides whether buildFileName
 * re-reads the name's bytes as UTF-8.
 */
package com.ixvivel.browser.download;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileNameBuilder {

	private static final String LOGTAG = FileNameBuilder.class.getSimpleName();
	private static FileNameBuilder mInstance;
	/**
	 * Needs the literal, case-sensitive "attachment;" prefix and a quoted name; group 1 excludes
	 * the quotes.
	 */
	private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");
	/**
	 * Unquoted fallback: it captures everything after the equals sign up to a quote or the end, so
	 * any parameters that follow the name stay in the result.
	 */
	private static final Pattern CONTENT_DISPOSITION_PATTERN_2 = Pattern.compile("attachment;\\s*filename\\s*=\\s*([^\"]*)");
	// Encoded word: =?charset?encoding?text?=
	private static final Pattern CONTENT_DISPOSITION_FILE_NAME_PATTERN = Pattern.compile("=\\?(.*)\\?(.*)\\?(.*)\\?=");
	
	private FileNameBuilder(){}

	/**
	 * A non-null filename skips guessing. A name that round-trips in GB2312 or GBK is kept as is,
	 * and plain ASCII always does. Otherwise its bytes in the detected charset are read again as
	 * UTF-8 and used when they form valid UTF-8, so a UTF-8 name seen as ISO-8859-1 text is restored.
	 */
	public String buildFileName(String url, String contentDisposition, String mimetype, String filename){
		String reval = null;
		if(filename == null){
			reval = guessFileName(url, contentDisposition, mimetype);
		}else{
			reval = filename;
		}
        // The round-trip check tries GB2312 first, and plain ASCII passes it, so ASCII names stay
        // unchanged.
        String encodeName = getEncoding(reval);
        try {
        	if(!encodeName.equalsIgnoreCase("gb2312") && !encodeName.equalsIgnoreCase("gbk")) {
    			// Example: "cafÃ©" round-trips only from ISO-8859-1 onward; its bytes C3 A9 read
    			// as UTF-8 give "café". A result containing the replacement character means the
    			// bytes were not UTF-8, so the name is left unchanged.
    			String decoded = new String(reval.getBytes(encodeName), "UTF-8");
    			if (decoded.indexOf('\uFFFD') < 0) {
    				reval = decoded;
    			}
        	}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return reval;
	}
	
	/**
	 * Creates the instance lazily; the second null check inside the lock stops two racing callers
	 * from each constructing one.
	 */
	public static FileNameBuilder getInstance() {
		if(mInstance == null) {
			synchronized(FileNameBuilder.class){
				if(mInstance == null) {
					mInstance = new FileNameBuilder();
				}
			}
		}
		
		return mInstance;
	}
	
	public final String guessFileName(String url, String contentDisposition, String mimeType){
		String filename = null;
		String extension = null;

		if (contentDisposition != null) {
			filename = parseContentDisposition(contentDisposition);
			if (filename != null) {
				// Turns a "=?charset?B?text?=" encoded word into plain text; a null result here
				// sends the method on to its fallbacks.
				filename = parseContentDispositionFilename(filename);
			}
			if (filename != null) {
				// lastIndexOf gives -1 when there is no slash, so index becomes 0 and the name is
				// kept whole; "dl/report.pdf" becomes "report.pdf".
				final int index = filename.lastIndexOf('/') + 1;
				if (index > 0) {
					filename = filename.substring(index);
				}
				// A header name with a dot is returned at once, and the MIME checks are skipped. A
				// header name without one keeps going but skips the URL branch, because filename
				// is no longer null.
				if(filename.contains(".")) {
					return filename;
				}
			}
		}
		
		// If all the other http-related approaches failed, use the plain uri
		if(filename == null) {
			String decodedUrl = Uri.decode(url);
			if (decodedUrl != null) {
				int queryIndex = decodedUrl.indexOf('?');
				// Strip the query string
				if (queryIndex > 0) {
					decodedUrl = decodedUrl.substring(0, queryIndex);
				}
				if (!decodedUrl.endsWith("/")) {
					int index = decodedUrl.lastIndexOf('/') + 1;
					if (index > 0) {
						filename = decodedUrl.substring(index);
					}
				}
			}
		}

		if(filename == null) {
			if(url != null) {
				// The hash is written as its decimal string, which may be negative, such as
				// "-1234".
				filename = url.hashCode() + "";
			}else {
				filename = "downloadfile";
			}
		}
		
		// The split point is the first dot, while the MIME check below looks at the last
		// extension. So "a.b.c" becomes "a" plus either ".b.c" or the extension of the given MIME
		// type.
		int dotidx = filename.indexOf('.');
		if(dotidx < 0){
			if(mimeType != null){
				extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
				if(extension != null){
					extension = "." + extension;
				}
			}
			if(extension == null){
				// When MimeTypeMap knows no extension, text/html gets ".html", other text types
				// get ".txt", and anything else gets none.
				if(mimeType != null && mimeType.toLowerCase().startsWith("text/")){
					if(mimeType.equalsIgnoreCase("text/html")){
						extension = ".html";
					}else{
						extension = ".txt";
					}
				}else{
					extension = "";
				}
			}
		}else{
			if(mimeType != null){
				// If the last extension maps to a different mime type,
				// use the extension of the given mime type instead.
				int lastDotIndex = filename.lastIndexOf('.');
				String typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						filename.substring(lastDotIndex + 1));
				// The extension is replaced only when MimeTypeMap knows the current extension and
				// maps it to a different type. An unknown extension is kept.
				if (typeFromExt != null && !typeFromExt.equalsIgnoreCase(mimeType)) {
					extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
					if(extension != null){
						extension = "." + extension;
					}
				}
			}
			if(extension == null){
				extension = filename.substring(dotidx);
			}
			filename = filename.substring(0, dotidx);
		}

        return filename+extension;
	}
	
	/**
	 * Returns null for headers that match neither pattern, such as an inline disposition.
	 */
	private static String parseContentDisposition(String contentDisposition) {
        try {
            Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
            if (m.find()) {
                return m.group(1);
            }

            m = CONTENT_DISPOSITION_PATTERN_2.matcher(contentDisposition);
            if (m.find()) {
                return m.group(1);
            }            
        } catch (IllegalStateException ex) {
             // This function is defined as returning null when it can't parse the header
        }
        return null;
    }
	
	private static String parseContentDispositionFilename(String origFilename) {
		String filename = origFilename;
		String charset = null;
		String encoding = null;
		String encodefilename = null; 
		final Matcher m = CONTENT_DISPOSITION_FILE_NAME_PATTERN.matcher(origFilename);
	    if (m.find()) {
	    	charset = m.group(1);
	    	encoding = m.group(2);
	    	encodefilename = m.group(3);
	    	// Only the B (Base64) encoding is decoded; other encodings leave the whole encoded
	    	// word as the name. An unsupported charset makes Base64.decode return null.
	    	if(encoding.equalsIgnoreCase("B")) {
	    		filename = Base64.decode(encodefilename, charset);
	    	}
	    }
	    return filename;
	}
	
	/**
	 * Returns the first of GB2312, ISO-8859-1, UTF-8 and GBK for which encoding and decoding
	 * reproduces str exactly. An exception in any attempt just moves on to the next charset, and
	 * if none succeeds the initial value of reveval is returned.
	 */
	public static String getEncoding(String str) {     
       String encode = "GB2312";
       String reveval = "";
		
       try {      
           if (str.equals(new String(str.getBytes(encode), encode))  ) {        
               reveval = encode;
           	return reveval;              
           }     
       } catch (Exception exception) {   
       }
       
	  encode = "ISO-8859-1";    
       try {      
           if (str.equals(new String(str.getBytes(encode), encode))  ) {        
               reveval = encode;
           	return reveval;              
           }     
       } catch (Exception exception) {  
       }   
       
	   encode = "UTF-8";    
       try {      
           if (str.equals(new String(str.getBytes(encode), encode))  ) {        
               reveval = encode;
           	return reveval;              
           }     
       } catch (Exception exception) {  
       }   
       
     encode = "GBK";    
       
       try {      
           if (str.equals(new String(str.getBytes(encode), encode))  ) {        
               reveval = encode;
           	return reveval;              
           }     
       } catch (Exception exception) {
       } 
       
       return reveval;
	}

}
