/*
 * Parses a fixed date-time string, replaces its day, month and year with those from a "dd/MM/yyyy"
 * string, and prints the result. It then replaces the time of day with an "HH:mm" string and
 * prints again. Each step copies the Date into a Calendar in the default time zone, sets fields,
 * and reads a new Date back. Time fields the string leaves out become zero.
 */
package br.com.belsanor.java;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TestaSQLServer {

	static final int SET_CALENDAR_INIT_ONE = 1;

	/**
	 * Parsing and printing both use this pattern, so the milliseconds after the third colon
	 * survive the round trip.
	 */
	static String formatoData = "dd/MM/yyyy HH:mm:ss:SSS";

	public static void main(String[] args) throws ParseException {
		String trocaHora = "05:59";
		String strData = "30/06/1990 23:59:59:999";

		Date dateOriginal = StringParaDate(strData, formatoData);
		// Only the date part changes; 23:59:59.999 is kept, so this prints 02/09/1985
		// 23:59:59:999.
		Date retorno = AlterarDataStringemDate(dateOriginal, "02/09/1985");
		
		System.out.println(DateParaString(retorno, formatoData));

		// With "05:59" the seconds and milliseconds become zero, so this prints 02/09/1985
		// 05:59:00:000.
		retorno = AlterarHoraStringemDate(retorno, trocaHora);
		System.out.println(DateParaString(retorno, formatoData));

	}

	private static Date AlterarHoraStringemDate(Date date, String timeStr) {
		String[] timeSplit = timeStr.split(":");

		int horaformato24 = 0;
		int minuto = 0;
		int segundo = 0;
		int milisegundos = 0;

		// Any part that is not a whole number makes Integer.parseInt throw NumberFormatException.
		if (timeSplit.length > 0) {
			if (timeSplit.length > 0 && timeSplit[0] != null)
				horaformato24 = Integer.parseInt(timeSplit[0]);

			if (timeSplit.length > 1 && timeSplit[1] != null)
				minuto = Integer.parseInt(timeSplit[1]);

			if (timeSplit.length > 2 && timeSplit[2] != null)
				segundo = Integer.parseInt(timeSplit[2]);

			if (timeSplit.length > 3 && timeSplit[3] != null)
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
	 * Altera uma data através de uma string de data no formato "dd/MM/yyyy".
	 */
	private static Date AlterarDataStringemDate(Date date, String dataStr10digitos) {
		String[] dateSplit = dataStr10digitos.split("/");

		int diaDoMes = 0;
		int mes = 0;
		int ano4digitos = 0;

		if (dateSplit.length > 0) {
			if (dateSplit.length > 0 && dateSplit[0] != null)
				diaDoMes = Integer.parseInt(dateSplit[0]);

			if (dateSplit.length > 1 && dateSplit[1] != null)
				mes = Integer.parseInt(dateSplit[1]);

			// Only the first four characters of the year part are read, so a shorter part throws
			// StringIndexOutOfBoundsException.
			if (dateSplit.length > 2 && dateSplit[2] != null)
				ano4digitos = Integer.parseInt(dateSplit[2].substring(0, 4));

		}

		final int MINUS_CALENDAR_INIT_ONE = 1;

		Calendar now = Calendar.getInstance();
		now.setTime(date);
		now.set(Calendar.DAY_OF_MONTH, diaDoMes);
		// Calendar months start at zero, so "09" gives 9 - 1 = 8, which is Calendar.SEPTEMBER.
		now.set(Calendar.MONTH, mes - MINUS_CALENDAR_INIT_ONE);
		now.set(Calendar.YEAR, ano4digitos);

		return now.getTime();
	}

	private static Date AlterarHoraemDate(Date date, int horaformato24, int minuto, int segundo, int milisegundos) {
		Calendar now = Calendar.getInstance();
		now.setTime(date);
		now.set(Calendar.HOUR_OF_DAY, horaformato24);
		now.set(Calendar.MINUTE, minuto);
		now.set(Calendar.SECOND, segundo);
		now.set(Calendar.MILLISECOND, milisegundos);

		return now.getTime();
	}

	private static Date StringParaDate(String str, String formatoData) throws ParseException {
		DateFormat formatter;
		formatter = new SimpleDateFormat(formatoData);
		// Any ParseException is passed up through main.
		return formatter.parse(str);
	}
	
	private static String DateParaString(Date date, String formatoData) {
		SimpleDateFormat sdf2 = new SimpleDateFormat(formatoData);
		return sdf2.format(date);
	}

}
