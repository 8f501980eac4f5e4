/*
 * Keeps a shared cached list of enabled modules loaded through ModuloService. It answers whether a
 * module is present by comparing each entry's getModulo value with the hash string of a ModuloEnum
 * constant. The list is loaded once when the class initializes and is replaced only by
 * atualizarModulos; every check reads whatever list is current.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.services.ModuloService;
import br.com.velvonor.ecf.dominio.modelo.modulo.Modulo;
import br.com.velvonor.ecf.dominio.modelo.modulo.ModuloEnum;

import java.util.List;

public class ModuloHelper {

	/**
	 * Loaded during class initialization, so the first use of any member runs the service query;
	 * an exception there fails class initialization.
	 */
	private static List<Modulo> modulos = new ModuloService().findAll();

	public static void atualizarModulos() {
		// Replaces the whole list; without this call, the checks keep seeing the list loaded at
		// startup.
		modulos = new ModuloService().findAll();
	}

	public static boolean containsNotaFiscal() {
		// A linear scan that returns at the first match; an empty list gives false.
		for (Modulo modulo : modulos) {
			if (modulo.getModulo().equals(ModuloEnum.NOTAFISCAL_HASH.getHash())) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsNotaFiscalConsumidor() {
		for (Modulo modulo : modulos) {
			if (modulo.getModulo().equals(ModuloEnum.NOTAFISCALCONSUMIDOR_HASH.getHash())) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsConhecimentoTransporte() {
		for (Modulo modulo : modulos) {
			if (modulo.getModulo().equals(ModuloEnum.CONHECIMENTOTRANSPORTE_HASH.getHash())) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsManifestoEletronico() {
		for (Modulo modulo : modulos) {
			if (modulo.getModulo().equals(ModuloEnum.MANIFESTOELETRONICO_HASH.getHash())) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsNotaFiscalServico() {
		for (Modulo modulo : modulos) {
			if (modulo.getModulo().equals(ModuloEnum.NOTAFISCALSERVICO_HASH.getHash())) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsCupomFiscalSAT() {
		for (Modulo modulo : modulos) {
			if (modulo.getModulo().equals(ModuloEnum.CUPOMFISCALSAT_HASH.getHash())) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsEmissorDocumentoFiscal() {
		return false;
	}

	public static boolean containsConsulta() {
		for (Modulo modulo : modulos) {
			if (modulo.getModulo().equals(ModuloEnum.CONSULTA_HASH.getHash())) {
				return true;
			}
		}
		return false;
	}
}
