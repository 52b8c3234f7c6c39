package com.demo.YoutubeDownloader.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.demo.YoutubeDownloader.MyApplication;
import com.demo.YoutubeDownloader.util.FileUtils;
import com.demo.YoutubeDownloader.util.HttpClient;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Fetches a video thumbnail over HTTP and caches it in the thumbnail directory, in a file named
 * after the vid.
 */
public class ThumbnailDownloadHelper{

	Context mContext;
	SharePreferenceManager mSharePreferenceManager;
	private final HttpClient mHttpClient;

	public ThumbnailDownloadHelper(Context context){
		this.mContext = context;
		mSharePreferenceManager = new SharePreferenceManager(mContext);
		mHttpClient = HttpClient.newInstance();
	}

	/**
	 * download thumbnail and save it to disk
	 * @param vid
	 * @param thumbnailPath
	 */
	public void downloadThumbnail(String vid, String thumbnailPath){
		// Null arguments return at once without any request.
		if(vid == null || thumbnailPath == null){
			return;
		}

		// When the setting is off, nothing is fetched or written.
		if(!mSharePreferenceManager.getWhetherNeedThumbnail()){
			return ;
		}

		MyApplication mApplication = new MyApplication(mContext);
		File mFile = new File(mApplication.getThumbnailDir(), vid);

		// An existing file skips the download, so each vid is fetched once. The request blocks the
		// calling thread.
		if(!mFile.exists()){
			// If the download fails, the bitmap is null, nothing is written, and the boolean
			// result is ignored.
			saveBitmapToFile(loadBitmapFromWeb(thumbnailPath), mFile);
		}
	}		


	/**
	 * request the url and get the thumbnail
	 * @param picUrl
	 * @return the decoded bitmap, or null on failure
	 */
	private Bitmap loadBitmapFromWeb(String picUrl){
		HttpGet get = new HttpGet(picUrl);
		Bitmap bm = null;
		HttpEntity entity = null;
		try{

			HttpResponse response = mHttpClient.execute(get);         
			entity = response.getEntity();
			// Any status other than 200 leaves the bitmap null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream in = null;
				OutputStream out = null;
				try {
	                in = entity.getContent();
	                final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
	                // The whole body is buffered in memory before decoding. decodeByteArray
	                // returns null if the bytes are not an image.
	                out = new BufferedOutputStream(dataStream, 4096);
	                FileUtils.copy(in, out);
	                out.flush();
	                final byte[] data = dataStream.toByteArray();
	                bm = BitmapFactory.decodeByteArray(data, 0, data.length);
	            } catch (IOException e) {
	                // Do nothing - the photo will appear to be missing
	            } finally {
	                FileUtils.closeStream(in);
	                FileUtils.closeStream(out);
	            }

			}
		}catch(IOException e){              
		
		}finally{
			// Consumes the entity on every path so the connection is released, even after a
			// failure.
			if(entity != null){
				try{                       
					entity.consumeContent();
				}catch(IOException e){
				
				} 
			}

		} 

		return bm;
	}

	
	/**
	 * save thumbnail to the disk
	 * @param bm
	 * @param toFile
	 * @return false if the file could not be written
	 */
	private boolean saveBitmapToFile(Bitmap bm, File toFile) {
		if (bm == null) {
			return false;
		}
		FileOutputStream out = null;
		boolean result = true;

	    try {
	        out = new FileOutputStream(toFile);
	        // PNG is lossless, so the quality value 100 has no effect. A failed compress gives false
	        // and removes the partial file, so the thumbnail is fetched again next time.
	        result = bm.compress(Bitmap.CompressFormat.PNG, 100, out);
	    } catch (FileNotFoundException e) {
	    	result = false;
	    }finally{
	    	FileUtils.closeStream(out);
	    }
	    if (!result) {
	    	toFile.delete();
	    }
	    
	    return result;
	}
}
