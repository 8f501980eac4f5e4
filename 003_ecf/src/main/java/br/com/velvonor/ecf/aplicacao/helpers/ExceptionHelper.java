package br.com.velvonor.ecf.aplicacao.helpers;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class ExceptionHelper {

	private ExceptionHelper() {}
   
	/**
	 * Retorna a próxima exceção da primeira SQLException encontrada na cadeia de causas
	 * 
	 * @param e
	 * @return SQLException
	 */
	public static SQLException getNextException(Exception e) {
		// The exception passed in is skipped even if it is itself a SQLException; the search
		// starts at its cause.
		Throwable ex = e;

		do {
			ex = ex.getCause();
		} while (!(ex instanceof SQLException) && ex != null);

		if (ex != null) {
			return SQLException.class.cast(ex).getNextException();
		}

		// Null when the cause chain holds no SQLException or when the one found has no next
		// exception.
		return null;
	}

	/**
	 * Obtém o StackTrace a partir do Throwable.
	 * 
	 * @param t
	 * @return stack trace string
	 */
	public static String getStackTrace(Throwable t) {
		// Closing a StringWriter does nothing, so the catch branch is not expected to run.
		try (StringWriter writer = new StringWriter()) {
			t.printStackTrace(new PrintWriter(writer));
			return writer.toString();
		} catch (IOException e) {
			Logger.getLogger(ExceptionHelper.class).error(e);
			return null;
		}
	}
}
