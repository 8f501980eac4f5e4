/*
 * Holds the company of the current session in a static field and reads the parameter records that
 * belong to it. init or setEmpresaLogada must run before any method that calls
 * getEmpresaLogada().getId() or reads its municipality; until then the field is null and those
 * calls throw NullPointerException. Each parameter getter creates a new service or view model and
 * queries it on every call, with no caching. Required records either raise a dedicated exception,
 * or notify the user and return null. setEmpresaLogada also clears the workbench: it closes every
 * editor without saving and hides every view.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.exceptions.ParametroFechamentoCaixaException;
import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosImpostosNFSeException;
import br.com.velvonor.ecf.aplicacao.services.CertificadoDigitalService;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBackupService;
import br.com.velvonor.ecf.aplicacao.services.ParametroFechamentoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.ParametroOrcamentoService;
import br.com.velvonor.ecf.aplicacao.services.ParametroOrdemServicoService;
import br.com.velvonor.ecf.aplicacao.services.ParametrosEmpresaService;
import br.com.velvonor.ecf.aplicacao.services.ParametrosImpostosNFSeService;
import br.com.velvonor.ecf.aplicacao.services.RegimeTributarioService;
import br.com.velvonor.ecf.aplicacao.services.SatFiscalService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroGourmetViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroImpressaoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroIntegracaoContabilidadeViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroTecnoSpeedApiViewModel;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ParametrosImpostosNFSe;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ParametroOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroFechamentoCaixa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.backup.ParametroBackup;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao.ParametroImpressao;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.ParametroIntegracaoContabilidade;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.orcamento.ParametroOrcamento;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.tecnospeed.ParametroTecnoSpeedApi;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.SatFiscal;
import br.com.velvonor.emissordoc.aplicacao.enuns.RegimeTributarioEnum;

import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;

public abstract class EmpresaHelper {
	private static Logger log = Logger.getLogger(EmpresaHelper.class);
	/**
	 * Null until init or setEmpresaLogada runs; atualizarEmpresaLogada replaces it with a copy
	 * loaded from the database.
	 */
	private static Empresa empresaLogada = null;

	public static void init(Empresa empresa) {
		log.debug("Inicializando empresa");
		empresaLogada = empresa;
		log.info("Empresa " + empresa + " inicializada");
	}

	public static void setEmpresaLogada(Empresa empresa) {
		empresaLogada = empresa;
		// If no part is active, editors are not closed, but views are still hidden by the next
		// step.
		IWorkbenchPage page = Workbench.getInstance().getActiveWorkbenchWindow().getActivePage();
		if (page.getActivePart() != null) {
			page.getActivePart().getSite().getWorkbenchWindow().getActivePage().closeAllEditors(false);
		}
		// Passing null hides every view in every window and page.
		closeAllViews(null);
	}

	public static Empresa getEmpresaLogada() {
		return empresaLogada;
	}
	/**
	 * When no record exists, this warns the user, logs the error and returns null, so callers must
	 * check the result.
	 */
	public static ParametrosEmpresa getParametrosEmpresaLogada() {
		ParametrosEmpresa parametrosEmpresa = new ParametrosEmpresaService().find();
		if (parametrosEmpresa != null) {
			return parametrosEmpresa;
		} else {
			NotifierHelper.notifyErro("Ocorreu um erro", "Não existe parâmetros de empresa cadastrado no sistema");
			log.error("Não existe parâmetros de empresa cadastrado no sistema");
			return null;
		}
	}

	public static ParametrosImpostosNFSe getParametrosImpostosNFSe() throws ParametrosImpostosNFSeException {
		// Looks up the NFS-e tax parameters valid for the current date and throws if none exist.
		ParametrosImpostosNFSe parametrosEmpresa = new ParametrosImpostosNFSeService()
				.findByEmpresa(EmpresaHelper.getEmpresaLogada(), new Date());
		if (parametrosEmpresa != null) {
			return parametrosEmpresa;
		} else {
			throw new ParametrosImpostosNFSeException(
					"Não existe parâmetros de impostos para emissão de NFS-e no sistema");
		}
	}

	public static SatFiscal getSATFiscal() throws CupomFiscalSATException {
		// Throws CupomFiscalSATException when there is no active SAT device.
		SatFiscal sat = new SatFiscalService().findSatAtivo();
		if (sat != null) {
			return sat;
		} else {
			throw new CupomFiscalSATException();
		}
	}

	public static ParametroIntegracaoContabilidade getParametroIntegracaoContabilidade() {
		return new ParametroIntegracaoContabilidadeViewModel().findByEmpresa(EmpresaHelper.getEmpresaLogada());
	}

	public static ParametroTecnoSpeedApi getParametroTecnoSpeed() {
		return new ParametroTecnoSpeedApiViewModel().findByEmpresa();
	}

	public static ParametroBackup getParametrosBackup() {
		return new ParametroBackupService().findParametroBackup(EmpresaHelper.getEmpresaLogada());
	}

	/**
	 * True if the regime is either Simples Nacional or Simples Nacional MEI, which are checked
	 * with two separate service instances.
	 */
	public static boolean isEmpresaSimplesNacional() {
		if (new RegimeTributarioService().isEmpresaSimplesNacional()
				|| new RegimeTributarioService().isEmpresaSimplesNacionalMEI()) {
			return true;
		}
		return false;
	}

	public static CertificadoDigital getCertificadoEmpresaLogada() {
		return new CertificadoDigitalService().findByEmpresa(getEmpresaLogada().getId());
	}

	/**
	 * Reloads the company by the id of the current one, so a company must already be set.
	 */
	public static void atualizarEmpresaLogada() {
		log.info("Empresa atualizada com os dados do banco.");
		Empresa empresaBanco = new EmpresaService().findEmpresa(EmpresaHelper.getEmpresaLogada().getId());
		empresaLogada = null;
		// init sets the field and logs, the same path as at startup.
		init(empresaBanco);
	}

	/**
	 * A null viewType matches every view. Otherwise the exact class of the instantiated part must
	 * equal viewType; subclasses do not match, and views whose part is not created have a null
	 * type, so they are hidden only in the null case.
	 */
	private static void closeAllViews(Class<?> viewType) {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int w = 0; w < windows.length; w++) {
			IWorkbenchPage[] pages = windows[w].getPages();
			for (int p = 0; p < pages.length; p++) {
				IWorkbenchPage page = pages[p];

				IViewReference[] viewRefs = page.getViewReferences();
				for (int v = 0; v < viewRefs.length; v++) {
					IViewReference viewRef = viewRefs[v];

					IWorkbenchPart viewPart = viewRef.getPart(false);
					Class<?> partType = viewPart != null ? viewPart.getClass() : null;
					if (viewType == null || viewType.equals(partType)) {
						page.hideView(viewRef);
					}
				}
			}
		}
	}

	public static Estado getEstadoEmpresaLogada() {
		// Requires the company to have a municipality; it reads the state through it.
		return EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado();
	}

	/**
	 * Returns a fresh database copy without replacing the held company, unlike
	 * atualizarEmpresaLogada.
	 */
	public static Empresa findEmpresaFromBanco() {
		return new EmpresaService().findEmpresa(getEmpresaLogada().getId());
	}

	public static ParametroGourmet getParametrosGourmetEmpresaLogada() throws ParametrosGourmetException {
		// Reads the field directly, which holds the same value getEmpresaLogada returns, and
		// throws when no gourmet parameters exist.
		ParametroGourmet parametroGourmet = new ParametroGourmetViewModel().findByEmpresa(empresaLogada);
		if (parametroGourmet != null) {
			return parametroGourmet;
		} else {
			throw new ParametrosGourmetException();
		}
	}

	public static ParametroFechamentoCaixa getParametrosFechamentoCaixa() throws ParametroFechamentoCaixaException {
		ParametroFechamentoCaixa parametrosEmpresa = new ParametroFechamentoCaixaService().getParametroEmpresaLogada();
		if (parametrosEmpresa != null) {
			return parametrosEmpresa;
		} else {
			throw new ParametroFechamentoCaixaException();
		}
	}

	public static ParametroOrdemServico getParametroOrdemServico() {
		return new ParametroOrdemServicoService().findByEmpresa(getEmpresaLogada());
	}

	public static ParametroOrcamento getParametroOrcamento() {
		return new ParametroOrcamentoService().findByEmpresa(getEmpresaLogada());
	}

	public static ParametroImpressao getParametrosDeliveryEmpresaLogada() {
		// Returns whatever the lookup finds, null included.
		ParametroImpressao parametroDelivery = new ParametroImpressaoViewModel().findParametroImpressao(empresaLogada);
		if (parametroDelivery != null) {
			return parametroDelivery;
		}
		return parametroDelivery;
	}
	
	/**
	 * Simples Nacional is tested before MEI, so if both checks are true the result is
	 * SIMPLES_NACIONAL; if neither is true it is REGIME_NORMAL.
	 */
	public static RegimeTributarioEnum getRegimeEmpresa() {
        if (new RegimeTributarioService().isEmpresaSimplesNacional()) {
            return RegimeTributarioEnum.SIMPLES_NACIONAL;
        } else if (new RegimeTributarioService().isEmpresaSimplesNacionalMEI()) {
            return RegimeTributarioEnum.SIMPLES_NACIONAL_MEI;
        }

        return RegimeTributarioEnum.REGIME_NORMAL;
    }
}
