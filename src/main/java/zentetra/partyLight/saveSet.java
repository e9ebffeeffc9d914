package zentetra.partyLight;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Array;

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
		if (Array.getLength(dataP) < 2){		
			// add default values
			String temp = dataP[0]; 
			dataP = new String[] {temp, "standard"};
		}
		if (Array.getLength(dataP) < 3){		
			// add default values
			String temp1 = dataP[0];
			String temp2 = dataP[1];
			dataP = new String[] {temp1, temp2, "true"};
		}
		if (Array.getLength(dataP) < 4){		
			// add default values
			String temp1 = dataP[0];
			String temp2 = dataP[1];
			String temp3 = dataP[2];
			dataP = new String[] {temp1, temp2, temp3, "0"};
		}
		if (Array.getLength(dataP) < 5){		
			// add default values
			String temp1 = dataP[0];
			String temp2 = dataP[1];
			String temp3 = dataP[2];
			String temp4 = dataP[3];
			dataP = new String[] {temp1, temp2, temp3, temp4, "portrait"};
		}
		return dataP;
	}
	
	
	public void saveSettings(String[] setts){
		//saves settings

		//settings are separated by & and terminated by ~
		int numSetts = this.maxSetts;
		String data = "";
		// setts must hold at least maxSetts entries; null ones are skipped, which shifts later
		// values forward.
		for(int p = 0; p < numSetts; p++){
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
