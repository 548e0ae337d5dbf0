/*
 * Static helpers that overwrite the date fields or the time fields of an existing Date from text,
 * and convert between Date and String with SimpleDateFormat patterns.
 */
package br.com.jalrerix.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UtilDatas {

	
	/**
	 * Keeps the time of day of date and replaces the day, month and year parsed from dd/mm/yyyy.
	 * Only the first four characters of the year part are read, so "25/12/2020-10:00:00" gives 25
	 * Dec 2020. Missing parts stay 0, a non-numeric part throws NumberFormatException, and a year
	 * part shorter than four characters throws StringIndexOutOfBoundsException.
	 */
	public static Date AlterarDataStringemDate(Date date, String dataStr10digitos){// formato dd/mm/yyyy
		
		
		//tratamento das variaves de datas assim(dd/mm/yyyy-hh:mm:ss)
		String[] dateSplit = dataStr10digitos.split("/");
		
		int diaDoMes  = 0;
		int mes       = 0;
		int ano4digitos = 0;
		
		//---------------------------------------------------------
		if(dateSplit.length > 0){
			if(dateSplit.length > 0 && dateSplit[0] != null)
				diaDoMes = Integer.parseInt(dateSplit[0]);
			
			if(dateSplit.length > 1 && dateSplit[1] != null)
				mes = Integer.parseInt(dateSplit[1]);
			
			if(dateSplit.length > 2 && dateSplit[2] != null)
				ano4digitos = Integer.parseInt(dateSplit[2].substring(0, 4));
		}
		final int MINUS_CALENDAR_INIT_ONE = 1;
	    
	    Calendar now = Calendar.getInstance();
	     
	    now.setTime(date);
	     
	    now.set(Calendar.DAY_OF_MONTH, diaDoMes);
	    // Calendar months start at 0, so 12 becomes 11. The lenient Calendar rolls overflow
	    // forward, so "31/02/2021" yields 3 Mar 2021.
	    now.set(Calendar.MONTH,mes-MINUS_CALENDAR_INIT_ONE);
		now.set(Calendar.YEAR, ano4digitos);
		
	    return now.getTime();
	}

	/**
	 * Works the same way for hh:mm:ss:ttt and keeps the date part. Missing fields become 0, so
	 * "14:30" gives 14:30:00.000.
	 */
	public static Date AlterarHoraStringemDate(Date date, String timeStr){// formato hh:mm:ss:ttt 
		
		
		String[] timeSplit = timeStr.split(":");
		
		int horaformato24 = 0;	
		int minuto    = 0;
		int segundo   = 0;
		int milisegundos   = 0;
		
		//---------------------------------------------------------
		if(timeSplit.length > 0){
			if(timeSplit.length > 0 && timeSplit[0] != null)			
				horaformato24 = Integer.parseInt(timeSplit[0]);
			
			if(timeSplit.length > 1 && timeSplit[1] != null)
				minuto = Integer.parseInt(timeSplit[1]);
			
			if(timeSplit.length > 2 && timeSplit[2] != null)
				segundo = Integer.parseInt(timeSplit[2]);
			
			if(timeSplit.length > 3 && timeSplit[3] != null)
				milisegundos = Integer.parseInt(timeSplit[3]);
		}
	    
	    Calendar now = Calendar.getInstance();
	     
	    now.setTime(date);
	     
	    now.set(Calendar.HOUR_OF_DAY, horaformato24);
	    now.set(Calendar.MINUTE, minuto);
	    now.set(Calendar.SECOND, segundo);
		now.set(Calendar.MILLISECOND, milisegundos);
		
	    return now.getTime();
	}
	
	/**
	 * Returns null when the text does not match the pattern, so callers must check the result.
	 */
	public static Date StringParaDate(String str, String formatoData){
		Date myDate = null;
		try {
			DateFormat formatter = new SimpleDateFormat(formatoData);
		 myDate = formatter.parse(str);
		} catch(ParseException e) {
			System.out.println("Erro na conversao de String para Date, checar no retorno.");
		}
		return myDate ;
	}
	
	public static String DateParaString(Date date, String formatoData){
		SimpleDateFormat sdf2 = new SimpleDateFormat(formatoData);		
		return sdf2.format(date);		
	}
}
