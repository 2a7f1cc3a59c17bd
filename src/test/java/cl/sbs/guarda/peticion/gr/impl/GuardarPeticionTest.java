/*
 * JUnit tests for GuardarPeticion that call guardarJSONInput with a parameter map and check which
 * files appear under a fixed base folder in /tmp. They also call the static getPath and
 * validarExistePath helpers directly. The base folder and a sibling folder are cleared before each
 * test, so existence checks reflect only that test's writes.
 */
package cl.sbs.guarda.peticion.gr.impl;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class GuardarPeticionTest {
	
	static final File BASE = new File("/tmp/guarda_peticion_test");
	static final File FUERA = new File("/tmp/guarda_peticion_test_fuera");
	
	@Before
	public void limpiar() {
		borrar(BASE);
		borrar(FUERA);
	}
	
	/**
	 * Children are deleted before the folder itself, since File.delete fails on a non-empty
	 * directory. On a missing path, listFiles gives null and nothing is removed.
	 */
	private static void borrar(File f) {
		File[] hijos = f.listFiles();
		if (hijos != null) {
			for (File hijo : hijos) {
				borrar(hijo);
			}
		}
		f.delete();
	}
	
	private static HashMap<String,Object> parametros(String id_req, String carpeta) {
		HashMap<String,Object> pars = new HashMap<String,Object>();
		pars.put("id_req", id_req);
		pars.put("jsonInput", "{\"nombre\":\"Ana\"}");
		pars.put("carpeta", carpeta);
		pars.put("nombre", "peticion");
		return pars;
	}
	
	@Test
	public void guardaElJsonEnElArchivoConfigurado() throws Exception {
		new GuardarPeticion().guardarJSONInput(null, parametros("prueba", "uno/dos"));
		File archivo = new File(BASE, "uno/dos/peticion.txt");
		assertEquals(Arrays.asList("{\"nombre\":\"Ana\"}"), Files.readAllLines(archivo.toPath()));
	}
	
	@Test
	public void rechazaUnaRutaFueraDeLaBase() throws Exception {
		// The relative path climbs out of the base into the sibling FUERA folder, and the test
		// expects neither folder to be created.
		new GuardarPeticion().guardarJSONInput(null, parametros("prueba", "../guarda_peticion_test_fuera"));
		assertFalse(FUERA.exists());
		assertFalse(BASE.exists());
	}
	
	@Test
	public void sinIdReqNoGuardaNada() throws Exception {
		assertNull(new GuardarPeticion().guardarJSONInput(null, parametros(null, "uno")));
		assertFalse(BASE.exists());
	}
	
	@Test
	public void getPathLlenaParsAnidadosYFechaHora() throws Exception {
		HashMap<String,Object> pars = new HashMap<String,Object>();
		pars.put("persona", new JSONObject("{\"datos\":{\"nombre\":\"Ana\"}}"));
		SimpleDateFormat minuto = new SimpleDateFormat("yyyyMMdd_HHmm");
		String antes = minuto.format(new Date());
		String path = GuardarPeticion.getPath("/x/#pars.persona.datos.nombre#/#sys.current_datetime#.txt", null, pars);
		String despues = minuto.format(new Date());
		assertTrue(path, path.matches("/x/Ana/\\d{8}_\\d{6}\\.txt"));
		// The prefix /x/Ana/ is seven characters long, so indices 7 to 20 cut out the
		// thirteen-character yyyyMMdd_HHmm part. It must match the minute read either before or
		// after the call.
		String hastaMinuto = path.substring(7, 20);
		assertTrue(path, hastaMinuto.equals(antes) || hastaMinuto.equals(despues));
		// Parsing a whole minute leaves the seconds at zero, so formatoFechaHora is expected to
		// render them as a trailing 00.
		assertEquals("20260101_150000", GuardarPeticion.formatoFechaHora.format(minuto.parse("20260101_1500")));
	}
	
	@Test
	public void validarExistePathCreaLasCarpetasNoElArchivo() {
		GuardarPeticion.validarExistePath("/tmp/guarda_peticion_test/a/b/archivo.txt");
		assertTrue(new File(BASE, "a/b").isDirectory());
		assertFalse(new File(BASE, "a/b/archivo.txt").exists());
	}
}
