package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.regimeTributario.RegimeTributario;
import br.com.velvonor.ecf.dominio.modelo.regimeTributario.RegimeTributarioRepository;

import java.util.List;

/**
 * Service que controla a classe RegimeTributario
 * 
 */
public class RegimeTributarioService extends VelvonorService<RegimeTributario> {

	/**
	 * Devolve a lista de todos os regimes tributarios
	 * 
	 * @return List
	 */
	public List<RegimeTributario> findAll() {
		return getRepository().findAll();
	}

	/**
	 * Devolve o regime através do seu código
	 * 
	 * @param codigoRegime
	 * @return
	 */
	public RegimeTributario getRegimeTributarioByCodigo(final String codigoRegime) {
		return getRepository().getRegimeTributarioByCodigo(codigoRegime);
	}

	@Override
	protected RegimeTributarioRepository getRepository() {
		return getInjector().getInstance(RegimeTributarioRepository.class);
	}

	@Override
	public boolean isDirty() {
		// Regimes are only looked up here, never edited, so there is never pending state.
		return false;
	}

	/**
	 * Método que retorna se a empresa é simples nacional
	 * 
	 * @return boolean
	 */
	public boolean isEmpresaSimplesNacional() {
		// Compares the regime with code "SI" against the logged-in company's regime; if no regime
		// has that code, the lookup returns null and equals throws.
		return getRegimeTributarioByCodigo("SI").equals(EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario());
	}

	/**
	 * Método que retorna se a empresa é lucro real
	 * 
	 * @return boolean
	 */
	public boolean isEmpresaLucroReal() {
		return getRegimeTributarioByCodigo("LR").equals(EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario());
	}

	/**
	 * Método que retorna se a empresa é MEI
	 * 
	 * @return boolean
	 */
	public boolean isEmpresaSimplesNacionalMEI() {
		return getRegimeTributarioByCodigo("SM").equals(EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario());
	}

	/**
	 * Método que retorna se a empresa é Lucro Presumido
	 * 
	 * @return boolean
	 */
	public boolean isEmpresaLucroPresumido() {
		return getRegimeTributarioByCodigo("LP").equals(EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario());
	}

	/**
	 * Método que retorna se a empresa é simples nacional
	 * 
	 * @return boolean
	 */
	public boolean isEmpresaSimplesNacional(ParametrosEmpresa parametroEmpresa) {
		// Same check as the no-argument version, but for the given company parameters instead of
		// the logged-in company.
		return getRegimeTributarioByCodigo("SI").equals(parametroEmpresa.getRegimeTributario());
	}

	/**
	 * Método que retorna se a empresa é MEI
	 * 
	 * @return boolean
	 */
	public boolean isEmpresaSimplesNacionalMEI(ParametrosEmpresa parametroEmpresa) {
		return getRegimeTributarioByCodigo("SM").equals(parametroEmpresa.getRegimeTributario());
	}
}
