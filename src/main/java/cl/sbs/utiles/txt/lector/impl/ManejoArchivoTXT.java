/*
 * Thin helpers for writing text files: open a UTF-8 PrintWriter, write lines to it, then close it,
 * with the caller holding the writer between calls.
 */
package cl.sbs.utiles.txt.lector.impl;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

public class ManejoArchivoTXT {
	
	/**
	 * Abre (crea o sobrescribe) el archivo para escribir en UTF-8.
	 */
	public static PrintWriter getOpenedFileToWrite(String pathArchivo) {
		try {
			return new PrintWriter(pathArchivo, "UTF-8");
		} catch (IOException e) {
			// The checked exception is rethrown unchecked, so callers need no throws clause.
			throw new UncheckedIOException(e);
		}
	}
	
	public static void putLineFromFileOpened(PrintWriter pw, String linea) {
		pw.println(linea);
	}
	
	public static void closeFileToWrite(PrintWriter pw) {
		pw.close();
	}
}
