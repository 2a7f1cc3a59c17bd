/*
 * Ejemplo: hace la parte del servicio web que llama a GuardarPeticion (ese servicio no es
 * parte de este proyecto). Arma los parameters con id_req, jsonInput y los campos del JSON.
 * Uso: java -cp "<clases y org.json>" example/EjemploGuardarPeticion.java <id_req> <json>
 */
import java.util.HashMap;

import org.json.JSONObject;

import cl.sbs.guarda.peticion.gr.impl.GuardarPeticion;

public class EjemploGuardarPeticion {
	
	public static void main(String[] args) throws Exception {
		JSONObject json = new JSONObject(args[1]);
		HashMap<String,Object> parameters = new HashMap<String,Object>();
		for (String key : json.keySet()) {
			parameters.put(key, json.get(key));
		}
		parameters.put("id_req", args[0]);
		parameters.put("jsonInput", args[1]);
		new GuardarPeticion().guardarJSONInput(null, parameters);
	}
}
