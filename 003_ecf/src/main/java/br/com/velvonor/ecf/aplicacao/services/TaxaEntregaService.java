/*
 * Manages one TaxaEntrega held in a field and forwards persistence and queries to a
 * TaxaEntregaRepository resolved from the injector on each call. saveOrUpdate, delete and isDirty
 * use the field, so setTaxaEntrega goes first. The query methods take their own arguments.
 * findTaxaByBairroCidade normalizes its neighbourhood argument before it queries.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.taxaEntrega.TaxaEntrega;
import br.com.velvonor.ecf.dominio.modelo.taxaEntrega.TaxaEntregaRepository;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TaxaEntregaService extends VelvonorService<TaxaEntrega> {

	protected TaxaEntrega taxaEntrega;

	@Override
	protected TaxaEntregaRepository getRepository() {
		return getInjector().getInstance(TaxaEntregaRepository.class);
	}

	public void saveOrUpdate() {
		getRepository().saveOrUpdate(taxaEntrega);
	}

	public void delete() {
		getRepository().delete(taxaEntrega);
	}

	public TaxaEntrega find(Long id) {
		return getRepository().find(id);
	}

	public List<TaxaEntrega> findAll() {
		return getRepository().findAll();
	}

	public List<TaxaEntrega> findAll(Empresa empresa) {
		return getRepository().findAll(empresa);
	}

	public List<TaxaEntrega> findAllDesativados() {
		return getRepository().findAllDesativados();
	}

	public TaxaEntrega getTaxaEntrega() {
		return taxaEntrega;
	}

	public void setTaxaEntrega(TaxaEntrega taxaEntrega) {
		this.taxaEntrega = taxaEntrega;
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(taxaEntrega);
	}

	public Long retornaProximoCodigo() {
		Long ultimoCodigo = getRepository().retornaUltimoCodigo();
		// Returns the last code plus one, or 1 when the repository has no last code. For example,
		// 12 gives 13.
		return ultimoCodigo != null ? ultimoCodigo + 1 : 1;
	}
	
	public List<TaxaEntrega> findTaxaByBairroCidade(String bairro, Municipio municipio) {
		// StringUtils.isBlank is true for null, empty and whitespace-only text, so null, "" and "
		// " all reach the repository as null. Any other text passes through unchanged and
		// untrimmed. Only the local parameter is reassigned.
		bairro = StringUtils.isBlank(bairro) ? null : bairro; 
		return getRepository().findTaxaByBairroCidade(bairro, municipio);
	}

	public List<TaxaEntrega> findTaxaEntregaPadrao() {
		return getRepository().findTaxaEntregaPadrao();
	}

	public String[] getBairrosAutoComplete() {
		return getRepository().getBairrosAutoComplete();
	}

}
