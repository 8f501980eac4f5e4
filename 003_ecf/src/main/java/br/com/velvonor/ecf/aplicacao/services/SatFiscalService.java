package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ModoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.SatFiscal;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.SatFiscalRepository;

import java.util.List;

/**
 * Holds the current SAT used by salvar(), remover() and isDirty; salvar(SatFiscal) persists the
 * given one without changing this field.
 */
public class SatFiscalService extends VelvonorService<SatFiscal> {

	// Atributos
	protected SatFiscal sat;

	/**
	 * Método que salva o sat no banco de dados
	 */
	public void salvar() {
		getRepository().saveOrUpdate(sat);
	}

	/**
	 * Método que salva o sat no banco de dados
	 */
	public void salvar(SatFiscal sat) {
		getRepository().saveOrUpdate(sat);
	}

	/**
	 * Método que deleta o sat do banco de dados
	 */
	public void remover() {
		getRepository().delete(sat);
	}

	/**
	 * Puxa o sat pelo id
	 * 
	 * @param id
	 * @return
	 */
	public SatFiscal find(final Long id) {
		return getRepository().find(id);
	}

	/**
	 * Puxa todos sats cadastrados
	 * 
	 * @return
	 */
	public List<SatFiscal> findAll() {
		return getRepository().findAll();
	}

	/**
	 * Puxa o sat pelo seu número de série
	 * 
	 * @param numeroSerie
	 * @return
	 */
	public SatFiscal findByNumeroSerie(final String numeroSerie) {
		return getRepository().findByNumeroSerie(numeroSerie);
	}
	
	/**
	 * Puxa todos sats desativados
	 * 
	 * @return
	 */
	public List<SatFiscal> findAllDesativados() {
		return getRepository().findAllDesativados();
	}
	
	/**
	 * Método que puxa o sat ativo
	 * 
	 * @return
	 */
	public SatFiscal findSatAtivo() {
		// A null id is passed through to the repository lookup, together with the emission mode
		// from preferences.
		return findSatAtivo(null);
	}
	
	/**
	 * Método que puxa o sat ativo no modo de emissão configurado nas preferências
	 * 
	 * @param id
	 * @return
	 */
	public SatFiscal findSatAtivo(final Long id) {
		// The mode comes from the preferences each call, so a changed preference takes effect on
		// the next lookup.
		return getRepository().findSatAtivo(id, PreferenciaHelper.getFormaEmissaoSat());
	}
	
	/**
	 * Método que puxa o sat ativo com um modo específico
	 * 
	 * @param id
	 * @param modoSat
	 * @return
	 */
	public SatFiscal findSatAtivo(final Long id, final ModoSATEnum modoSat) {
		// Lets the caller choose the mode instead of reading it from the preferences.
		return getRepository().findSatAtivo(id, modoSat);
	}

	@Override
	protected SatFiscalRepository getRepository() {
		return getInjector().getInstance(SatFiscalRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(sat);
	}

	public SatFiscal getSat() {
		return sat;
	}

	public void setSat(SatFiscal sat) {
		this.sat = sat;
	}

}
