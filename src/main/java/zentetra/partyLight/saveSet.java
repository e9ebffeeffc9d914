package zentetra.partyLight;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Stores up to maxSetts string settings in one private file, joined by & and ended by ~.
 */
class saveSet {

	//saves settings in private file
	private String fileName;
	private int maxSetts;
	//context of the activity calling saveSet
	private Context context;
	
	public saveSet (Context cont, String filename, int numSetts){
		this.fileName = filename;
		this.maxSetts = numSetts;
		//set context
		this.context = cont.getApplicationContext();
	}
	
	public String[] getSettings(){
		//saved settings are obtained and returned
		
		//create the string data
		String data = null;
		//obtain text from file
		FileInputStream fIn = null;
		InputStreamReader isr = null;
		//set up the inputBuffer that will be used to read in characters
		char[] inputBuffer = new char[maxSetts * 200];
		try{
			fIn = context.openFileInput(fileName);
			isr = new InputStreamReader(fIn);
			//read the characters into inputBuffer
			isr.read(inputBuffer);
			//find the position of the ~ terminator
			int i = -1;
			do{
				i++;
			}
			while (i < maxSetts * 200 && inputBuffer[i] != '~');
			
			//convert char array to string
			data = new String(inputBuffer,0,i);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try {
				if (isr != null){
					isr.close();
				}
				if (fIn != null){
					fIn.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		//string data is broken up into individual settings in a string[]
		String[] dataP = null;
		
		if (data != null){
			dataP = data.split("&");
		}
		// A missing or unreadable file yields the full default set.
		if (dataP == null || data == null){
			//file has not been read, return default values
			dataP = new String[] {"noSettings", "standard", "true", "0", "portrait"};
		}
		// Each step below pads one missing position, so at least five entries are returned.
		if (dataP.length < 2){		
			// add default values
			dataP = new String[] {dataP[0], "standard"};
		}
		if (dataP.length < 3){		
			// add default values
			dataP = new String[] {dataP[0], dataP[1], "true"};
		}
		if (dataP.length < 4){		
			// add default values
			dataP = new String[] {dataP[0], dataP[1], dataP[2], "0"};
		}
		if (dataP.length < 5){		
			// add default values
			dataP = new String[] {dataP[0], dataP[1], dataP[2], dataP[3], "portrait"};
		}
		return dataP;
	}
	
	
	public void saveSettings(String[] setts){
		//saves settings

		//settings are separated by & and terminated by ~
		String data = "";
		// setts must hold at least maxSetts entries; null ones are skipped, which shifts later
		// values forward.
		for(int p = 0; p < maxSetts; p++){
			if (setts[p] != null){
				data = data + setts[p] + "&";
			}
		}
		// E.g. {"a","standard","true","0","portrait"} becomes "a&standard&true&0&portrait&~"; the
		// trailing & adds no entry when split.
		data = data + "~";
		//write the data
		FileOutputStream fOut = null;
		OutputStreamWriter  osw = null;
		try{
			fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fOut); 
			osw.write(data);
			osw.flush();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try {
				if (osw != null){
					osw.close();
				}
				if (fOut != null){
					fOut.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}


}
