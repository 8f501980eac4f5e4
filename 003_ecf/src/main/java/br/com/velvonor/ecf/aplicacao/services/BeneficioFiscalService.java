/*
 * Deprecated pass-through from fiscal benefit lookups to a repository fetched from the injector on
 * each call. It also holds a BeneficioFiscal whose unsaved changes isDirty reports through the
 * base class.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.BeneficioFiscal;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.BeneficioFiscalRepository;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class BeneficioFiscalService extends VelvonorService<BeneficioFiscal> {
	
	protected BeneficioFiscal beneficioFiscal;
	
	public BeneficioFiscal getUltimoBeneficioFiscal(BeneficioFiscal beneficioFiscal) {
		return  getRepository().getUltimoBeneficioFiscal(beneficioFiscal);
	}
	

	public BeneficioFiscal findByCodigo(String codigo) {
		return getRepository().findByCodigo(codigo);
	}

	public BeneficioFiscal findBeneficioFiscalVigencia(BeneficioFiscal beneficioFiscal, Date vigencia) {
		return getRepository().findBeneficioFiscalVigencia(beneficioFiscal, vigencia);
	}

	public List<BeneficioFiscal> findAllBeneficiosFiscaisByEstado() {
		// Limits the list to the state of the logged-in company, as EmpresaHelper reports it.
		return getRepository().findAllBeneficiosFiscaisByEstado(EmpresaHelper.getEstadoEmpresaLogada());
	}
	
	public List<BeneficioFiscal> findAll(){
		return getRepository().findAll();
	}

	@Override
	protected BeneficioFiscalRepository getRepository() {
		return getInjector().getInstance(BeneficioFiscalRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(beneficioFiscal);
	}

	public BeneficioFiscal getBeneficioFiscal() {
		return beneficioFiscal;
	}

	public void setBeneficioFiscal(BeneficioFiscal beneficioFiscal) {
		this.beneficioFiscal = beneficioFiscal;
	}
	
	/**
	 * Não usar
	 * @deprecated
	 * */
	@Deprecated
	public Map<String, BeneficioFiscal> getMapCodigoBeneficio(){
		// Keyed by code. When two benefits share a code, the one that comes later in findAll
		// replaces the earlier one.
		Map<String, BeneficioFiscal> codigoDescricao = new HashMap<>();
		
		for (BeneficioFiscal beneficio : findAll()) {
			codigoDescricao.put(beneficio.getCodigo(), beneficio);
		}
		
		return codigoDescricao;
	}
	
	/**
	 * Não usar
	 * @deprecated
	 * */
	@Deprecated
	public String[] getCodigos(){
		// Codes keep findAll's order, and duplicate codes are kept.
		List<String> codigosBeneficio = Lists.newArrayList();
		
		for (BeneficioFiscal beneficio : findAll()) {
			codigosBeneficio.add(beneficio.getCodigo());
		}
		
		return codigosBeneficio.toArray(new String[codigosBeneficio.size()]);
	}
	
}
