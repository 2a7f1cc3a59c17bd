/*
 * Saves a request's JSON input as one line of a text file whose path comes from a configured
 * template. guardarJSONInput reads the template under a key built from "id_req", and getPath fills
 * its "#...#" placeholders from the parameters map or the clock. estaDentroDeBase then rejects any
 * result outside the template's fixed folder, validarExistePath creates the missing folders, and
 * the file is written and closed.
 */
package cl.sbs.guarda.peticion.gr.impl;

import cl.sbs.utiles.txt.lector.impl.ManejoArchivoTXT;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GuardarPeticion {
	
	
	/**
	 * Loaded once, when the class initializes, and shared by every call.
	 */
	static ResourceBundle properties = ResourceBundle
			.getBundle("etc/guarda_peticiones");
	
	public HashMap<String,Object> guardarJSONInput(Object session,Object parameters) throws JSONException{
		
		// Never assigned, so every path returns null.
		HashMap<String,Object> salida = null;
		
		String id_req = (String)((HashMap)parameters).get("id_req");
		
		if (id_req != null){
			String keyOfConf = "guarda.peticiones.key." + id_req;
			// getString throws MissingResourceException when no entry exists for this id_req.
			String path = properties.getString(keyOfConf);
			
			String pathArchivo = getPath(path, session, parameters);
			
			// Checked against the raw template, because placeholder values could add "../"
			// segments.
			if (!estaDentroDeBase(path, pathArchivo)){
				System.out.println("La ruta generada queda fuera del directorio configurado ");
				return salida;
			}
			
			validarExistePath(pathArchivo);
			
			PrintWriter pw = ManejoArchivoTXT.getOpenedFileToWrite(pathArchivo);
			
			try {
				ManejoArchivoTXT.putLineFromFileOpened(pw,((HashMap)parameters).get("jsonInput").toString());
			} finally {
				ManejoArchivoTXT.closeFileToWrite(pw);
			}
			
			System.out.println("Fin guardado de archivo ");
		}else{
			System.out.println("No se ha encontrada la configuración para guardar ");
		}
		
		return salida;
	}
	
	private static boolean estaDentroDeBase(String plantilla, String pathArchivo) {
		int finFijo = plantilla.indexOf('#');
		String fijo = finFijo < 0 ? plantilla : plantilla.substring(0, finFijo);
		// For "/aaa/bbb/#pars.x#/c.txt" the fixed part is "/aaa/bbb/", which is also the base
		// folder. With no '/' the base is "", which resolves to the working directory.
		String carpetaBase = fijo.substring(0, fijo.lastIndexOf('/') + 1);
		try {
			Path base = Paths.get(carpetaBase).toAbsolutePath().normalize();
			Path destino = Paths.get(pathArchivo).toAbsolutePath().normalize();
			// Equality is excluded so that a path naming the base folder itself is refused.
			return destino.startsWith(base) && !destino.equals(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}
	
	 public static void validarExistePath(String pathArchivo) {
		 
		 String [] directorios = pathArchivo.split("/");
		 String pathCompleto="/";
		 // Index 0 is the empty text before the leading '/', and the last part is the file name.
		 // For "/a/b/f.txt" this builds "/a/" and then "/a/b/".
		 for (int i = 1; i < directorios.length-1; i++) {
			 String folder = directorios[i];		
			 pathCompleto+=folder+"/";
			 if (!new File(pathCompleto).exists()) {
				 new File(pathCompleto).mkdir();
				 new File(pathCompleto).mkdirs();
			 }
		 }
		 
	}
	
	
	
	static SimpleDateFormat formatoFechaHora = new SimpleDateFormat("yyyyMMdd_HHmmss");
	/**
	 * Se espera un path de la forma
	 * /aaa/bbb/#pars.todo.nombre.apellido#/ccc/#sys.current_datetime#.txt
	 * 
	 * pars son los parametros que vienen por $parameters
	 * sys son las variables de sistema (solo se ha implementado current_datetime)
	 */
	 public static String getPath(String path,Object session,Object parameters){
		 System.out.println("path -> " + path);
		 
		 String pathRetorno="";
		 // Odd indexes are placeholders. "/a/#pars.k#/f" gives ["/a/", "pars.k", "/f"].
		 String [] partes = path.split("#");
		 for (int i = 0; i < partes.length; i++) {
			 String parte = partes[i];
			 
			 if (i%2==1){
				 System.out.println("parte: " + partes[i]);
				 
				 if (parte.contains("pars.")){
					//buscar la data
					 String [] keys = parte.split("pars.")[1].split("\\.");
					 
					 Object data = null;
					 for (int j = 0; j < keys.length; j++) {
						 if (j == 0){
							 System.out.println("obteniendo la data para : " + keys[j] + ", en " + parameters);
							 // Only the first key reads the map. Later keys descend only while the
							 // value is a JSONObject and are otherwise skipped.
							 data = ((HashMap)parameters).get(keys[j]);
							 System.out.println("data-> " + data);
						 }else{
							 if (data instanceof JSONObject){
								 try {
									data = ((JSONObject)data).get(keys[j]);
								} catch (Exception e) {
									e.printStackTrace();
									data = null;
								}
							 }
						 }
						 
					}
					// A null value is appended as the text "null".
					parte =(String) data;
				 }else if (parte.contains("sys.")){
					 if (parte.equals("sys.current_datetime")){
						 parte = formatoFechaHora.format(new Date());
					 }
					
				 }
			 }
			 
			 pathRetorno +=parte;
			 
		}
		return pathRetorno;
	}

    public static void main(String[] args) throws JSONException {
            
            validarExistePath("/home/desarrollo/tmp/peticiones_guardadas/9999/20170811_010245.txt");

    }

}
