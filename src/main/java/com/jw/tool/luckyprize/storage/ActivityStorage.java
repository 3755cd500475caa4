/*
 * Saves a prize activity as a pretty-printed JSON file in the app's private files directory, lists
 * the saved activities, loads one back and deletes one. Saving copies a PrizeStore's issue name,
 * persons, prizes and rounds into an ActivityData tree of storage models and writes it with Gson.
 * Loading parses the file into ActivityData and copies each part back into the given store through
 * the reverse converters. The file name is the activity name plus .json, so listNames, load and
 * delete find an activity by the name save used.
 */
package com.jw.tool.luckyprize.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jw.tool.luckyprize.model.Prize;
import com.jw.tool.luckyprize.model.PrizeRound;
import com.jw.tool.luckyprize.model.PrizeStore;
import com.jw.tool.luckyprize.storage.model.ActivityData;
import com.jw.tool.luckyprize.storage.model.PrizeItem;
import com.jw.tool.luckyprize.storage.model.PrizeWinnerRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityStorage{
	private ActivityData activityData;
	/**
	 * Suffix used by save and by the listNames filter; load and delete append the same text as a
	 * literal.
	 */
	private final String jsonExtension = ".json";
	/**
	 * Returns false without writing when the store is null or its issue name is empty. An
	 * IOException while opening or writing gives false; once the text is written the result is
	 * true even if closing fails. FileWriter opens without append, so an existing file of that
	 * name is replaced.
	 */
	public boolean save(Context context,PrizeStore store){
		if(store==null || store.getIssueName().isEmpty())
			return false;
		activityData = new ActivityData();
		activityData.setActivityName(store.getIssueName());
		activityData.setPersons(this.toPersonModels(store.getPersons()));
		activityData.setPrizes(this.toPrizeModels(store.getPrizes()));
		activityData.setPrizeWinners(this.toPrizeWinnerModels(store.getRounds()));
		
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		   
		// Convert java object to JSON format,
		// and returned as JSON formatted string
		String json = gson.toJson(activityData);
		boolean saved=false;
		FileWriter file=null;
		try {
			//write converted json data to a file
			file = new FileWriter(context.getFilesDir() + "/" + activityData.getActivityName()+jsonExtension);
			file.write(json);
			
			saved = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(file!=null)
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return saved;
	}
	
	/**
	 * Keeps only the files whose text from the last dot matches .json ignoring case, e.g.
	 * Party.JSON gives Party, while notes.txt and names without a dot are skipped.
	 */
	public List<String> listNames(Context context){
		 String[] files= context.fileList();
		 List<String> names = new ArrayList<String>();
		 for (int i = 0; i < files.length; i++) {
			
			 int lastDot = files[i].lastIndexOf(".");
			 if(lastDot>=0)
			 {
				 String fileExt = files[i].substring(lastDot, files[i].length());
				 if(fileExt.equalsIgnoreCase(jsonExtension)){
					 File file = new File(files[i]);
					 String name = file.getName().replaceFirst("[.][^.]+$", ""); 
					 names.add(name);
				 }
			 }
		}
		return names;
	}
	
	/**
	 * Fills and returns the same store that was passed in. If the file is missing, or parses to
	 * null, the store comes back unchanged. A list the JSON lacks becomes an empty list through
	 * the null checks in the reverse converters.
	 */
	public PrizeStore load(Context context,String activityName,PrizeStore store){
		Gson gson = new Gson();
		
		BufferedReader br = null;
		File filesDir = context.getFilesDir();
		File f = new File(filesDir, activityName + ".json");
		try {
			br = new BufferedReader(new FileReader(f));
			
			ActivityData data = gson.fromJson(br, ActivityData.class);
			if(data!=null){
				store.setIssueName(data.getActivityName());
				store.setPersons(this.toParticipants(data.getPersons()));
				store.setPrizes(this.toPrizes(data.getPrizes()));
				store.setRounds(this.toPrizeWinners(data.getPrizeWinners()));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally{
			if(br!=null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return store;
	}
	
	/**
	 * Returns true only when the file existed and File.delete succeeded; a missing activity gives
	 * false.
	 */
	public boolean delete(Context context,String activityName){
		File filesDir = context.getFilesDir();
		File f = new File(filesDir, activityName + ".json");
		if(f.exists()){
			return f.delete();
		}
		return false;
	}
	
	/**
	 * Copies only each name; the list is iterated without a null check, so it must not be null.
	 */
	private List<com.jw.tool.luckyprize.storage.model.Person> toPersonModels(List<com.jw.tool.luckyprize.model.Person> persons){
		List<com.jw.tool.luckyprize.storage.model.Person> list = new ArrayList<>();
		for(com.jw.tool.luckyprize.model.Person p:persons)
		{
			com.jw.tool.luckyprize.storage.model.Person pd = new com.jw.tool.luckyprize.storage.model.Person();
			pd.setName(p.getName());
			list.add(pd);
		}
		return list;
	}
	
	private List<PrizeItem> toPrizeModels(List<Prize> prizes){
		List<PrizeItem> list = new ArrayList<>();
		for(Prize p:prizes)
		{
			PrizeItem item = new PrizeItem();
			item.setName(p.getName());
			item.setSize(p.getCount());
			list.add(item);
		}
		return list;
	}
	
	/**
	 * Each round becomes one record titled with the round's name, reusing the top-level prize and
	 * person converters.
	 */
	private List<PrizeWinnerRecord> toPrizeWinnerModels(List<PrizeRound> rounds){
		List<PrizeWinnerRecord> records = new ArrayList<>();
		for(PrizeRound r:rounds){
			PrizeWinnerRecord rd = new PrizeWinnerRecord();
			rd.setPrizeTitle(r.getName());
			rd.setPrizes(this.toPrizeModels(r.getPrizes()));
			rd.setWinners(this.toPersonModels(r.getPersons()));
			records.add(rd);
		}
		return records;
	}
	
	/**
	 * Returns an empty list for null input, as when a file has no such array.
	 */
	private List<com.jw.tool.luckyprize.model.Person> toParticipants(List<com.jw.tool.luckyprize.storage.model.Person> persons){
		List<com.jw.tool.luckyprize.model.Person> list = new ArrayList<com.jw.tool.luckyprize.model.Person>();
		if(persons!=null){
			for(com.jw.tool.luckyprize.storage.model.Person p:persons){
				com.jw.tool.luckyprize.model.Person ap = new com.jw.tool.luckyprize.model.Person();
				ap.setName(p.getName());
				list.add(ap);
			}
		}
		return list;
	}
	
	/**
	 * The stored Size is the constructor argument, and the name is set afterwards.
	 */
	private List<Prize> toPrizes(List<PrizeItem> items){
		List<Prize> prizes = new ArrayList<Prize>();
		if(items!=null){
			for(PrizeItem item:items){
				Prize p = new Prize(item.getSize());
				p.setName(item.getName());
				prizes.add(p);
			}
		}
		return prizes;
	}
	
	/**
	 * Rebuilds rounds in file order; each record's Winners become that round's persons.
	 */
	private List<PrizeRound> toPrizeWinners(List<PrizeWinnerRecord> records){
		List<PrizeRound> rounds = new ArrayList<PrizeRound>();
		if(records!=null){
			for(PrizeWinnerRecord record:records){
				PrizeRound round = new PrizeRound(record.getPrizeTitle());
				round.setPrizes(this.toPrizes(record.getPrizes()));
				round.setPersons(toParticipants(record.getWinners()));
				rounds.add(round);
			}
		}
		return rounds;
	}
}
