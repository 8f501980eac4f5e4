/*
 * Caches the company's active SAT device record in a static field, loads it from EmpresaHelper on
 * first request and after resetSat, and derives from it the path of the DLL to use. It also reads
 * the CF-e SAT provider from the logged-in company's preferences. getSat throws when no active
 * device is found, while getSatSilent logs the failure and returns null.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ModeloSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ProvedorCfeSATEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.SatFiscal;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;

public class SatFiscalHelper {

	private static SatFiscal sat = null;

	private SatFiscalHelper() {
	}

	public static SatFiscal getSat() throws CupomFiscalSATException {
		// The cache is filled only by carregarSat, so after resetSat the next call queries the
		// database again.
		if (sat == null) {
			SatFiscalHelper.carregarSat();
		}

		return sat;
	}

	/**
	 * @return Retorna o SAT mas não lança a exceção se não tiver nenhum SAT ativo.
	 */
	public static SatFiscal getSatSilent() {
		try {
			if (sat == null) {
				SatFiscalHelper.carregarSat();
			}

			return sat;
		} catch (CupomFiscalSATException e) {
			Logger.getLogger(SatFiscalHelper.class).warn("Não foi possível carregar o SAT Fiscal", e);
			return null;
		}
	}

	public static void resetSat() {
		sat = null;
	}

	public static void carregarSat() throws CupomFiscalSATException {
		Logger.getLogger(SatFiscalHelper.class).info("Recarregando o SAT Fiscal ativo do banco de dados");

		SatFiscal satSelecionado = EmpresaHelper.getSATFiscal();

		// sat is replaced only on success, so a failed reload keeps any device cached before.
		if (satSelecionado == null) {
			throw new CupomFiscalSATException();
		}

		sat = satSelecionado;
	}

	public static String getDllSatAtivo() {
		try {

			final ModeloSATEnum modeloEquipamento = SatFiscalHelper.getSat().getModeloSat();
			File arquivoDll;

			//caso tenha marcado para utilizar a propria do sistema
			if (SatFiscalHelper.getSat().isUtilizarDllSistema()) {

				final Bundle b = Bootstrap.getDefault().getBundle();

				arquivoDll = new File(FileLocator.toFileURL(b.getEntry(modeloEquipamento.getDll())).getFile());

			} else {// caso tenha setado um endereco manualmente...
				arquivoDll = new File(SatFiscalHelper.getSat().getCaminhoDll());
			}

			return arquivoDll.getAbsolutePath();

		} catch (CupomFiscalSATException e) {
			Logger.getLogger(SatFiscalHelper.class).error("Erro ao buscar a DLL do equipamento SAT. ", e);
			NotifierHelper.notifyErro("Ocorreu um erro", e.getMessage(), e);
		} catch (IOException e) {
			Logger.getLogger(SatFiscalHelper.class).error("Erro ao buscar a DLL do equipamento SAT. ", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao buscar a DLL do equipamento SAT ativo", e);
		}

		// Both failures are logged and shown to the user, and the caller gets an empty string
		// instead of a path.
		return "";
	}

	public static ProvedorCfeSATEnum getProvedorCfeSAT() {

		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null) {
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().getProvedorCfeSAT() != null) {
				return PreferenciaHelper.getPreferenciaEmpresaLogada().getProvedorCfeSAT();
			}
		}
		// Without preferences or without a chosen provider, ACBR_MONITOR is the default, which is
		// why isProvedorCfeSatAcbr returns true in the same cases.
		return ProvedorCfeSATEnum.ACBR_MONITOR;

	}
	
	public static boolean isProvedorCfeSatAcbr() {


		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null) {
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().getProvedorCfeSAT() != null) {
				return ProvedorCfeSATEnum.ACBR_MONITOR.equals(PreferenciaHelper.getPreferenciaEmpresaLogada().getProvedorCfeSAT());
			}
		}
		return true;
	}

}
