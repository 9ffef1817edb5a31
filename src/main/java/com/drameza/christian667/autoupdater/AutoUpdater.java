package com.drameza.christian667.autoupdater;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

public class AutoUpdater {
	
	private static String updateIdentifier = "AutoUpdater";
	
	public static void main(String[] args) throws URISyntaxException {
		if(args.length==2){
			if(!writeVersionFile(args[0], Integer.valueOf(args[1]))){
				System.err.println("could not write " + args[0]);
			}
		}else{
			System.out.println("usage: AutoUpdater versionFileName versionInteger");
		}
	}
	
	private AutoUpdater() {
		
	}
	
	/**
	 * Checks for a new version and, if one is available, downloads it.
	 * The updated jar is saved over the jar this class was loaded from.
	 * After calling this method the application should be restarted. 
	 * @param toUpdate Notified before the download starts
	 * @param versionURLString The url that identifies the current version
	 * @param fileURLString The url that provides the application
	 * @param version The current version of the application
	 * @return boolean Either true meaning that a new version was available and
	 * has been downloaded, or false meaning that there is no newer version
	 * available or the update failed.
	 */
	public static boolean update(UpdateAble toUpdate, String versionURLString, String fileURLString, int version) {
		try {
			if (newVersionAvailable(versionURLString, version)) {
				toUpdate.updateInProgress();
				URLConnection connection = new URL(fileURLString).openConnection();
				BufferedInputStream bufInStream = new BufferedInputStream(connection.getInputStream());
				File file = new File(AutoUpdater.class
						.getProtectionDomain()
						.getCodeSource()
						.getLocation()
						.toURI());
				File part = new File(file.getPath() + ".part");
				FileOutputStream fileOutStream = new FileOutputStream(part);
				BufferedOutputStream bufOutStream = new BufferedOutputStream(fileOutStream);
				int i;
				while ((i = bufInStream.read()) != -1) {
					bufOutStream.write(i);
				}
				bufOutStream.flush();
				bufOutStream.close();
				fileOutStream.flush();
				fileOutStream.close();
				bufInStream.close();
				if (connection.getContentLengthLong() != -1 && part.length() != connection.getContentLengthLong()) {
					return false;
				}
				if (file.exists()) {
					file.delete();
				}
				Files.move(part.toPath(), file.toPath());
				return true;
			}
			return false;
		} catch (MalformedURLException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean newVersionAvailable(String urlString, int version)
			throws MalformedURLException, IOException {
		BufferedInputStream in = getFileStream(urlString);
		byte[] identifier = new byte[updateIdentifier.getBytes().length];
		new DataInputStream(in).readFully(identifier);
		if (!new String(identifier).contains(updateIdentifier)) {
			in.close();
			return false;
		} else {
			int versionNumber = in.read();
			if (versionNumber > version) {
				in.close();
				return true;
			} else {
				in.close();
				return false;
			}
		}
	}
	private static BufferedInputStream getFileStream(String urlString)
			throws MalformedURLException, IOException {
		URLConnection connection = new URL(urlString).openConnection();
		return new BufferedInputStream(connection.getInputStream());
	}

	private static boolean writeVersionFile(String fileName , int version) {
		File oldFile = new File(fileName);
		if(oldFile.exists()){
			oldFile.delete();
		}
		FileOutputStream file = null;
		try{
			file = new FileOutputStream(fileName);
		}catch(FileNotFoundException e){
			return false;
		}
		try{
		file.write(updateIdentifier.getBytes());
		file.write(version);
		file.close();
		file.flush();
		return true;
		}catch(IOException e){
			return false;
		}
	}
}
