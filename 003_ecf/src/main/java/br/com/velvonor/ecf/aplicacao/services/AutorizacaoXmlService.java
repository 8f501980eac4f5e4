/*
 * Holds one AutorizacaoXml record and saves, deletes or lists these through the repository. salvar
 * and remover act only on the held record, and isDirty checks it through the base class.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.AutorizacaoXml;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.AutorizacaoXmlRepository;

import java.util.List;

public class AutorizacaoXmlService extends VelvonorService<AutorizacaoXml>{		
	
	private AutorizacaoXml autorizacaoXml;
		
	@Override
	protected AutorizacaoXmlRepository getRepository() {
		return getInjector().getInstance(AutorizacaoXmlRepository.class);
	}
	
	public AutorizacaoXml getAutorizacaoXml() {
		return autorizacaoXml;
	}
	
	/**
	 * The parameter is named campoAdicional but simply becomes the held authorization record.
	 */
	public void setAutorizacaoXml(AutorizacaoXml campoAdicional) {
		this.autorizacaoXml = campoAdicional;
	}
	
	public List<AutorizacaoXml> findAll() {
		return getRepository().findAll();
	}

	public void salvar() {
		getRepository().saveOrUpdate(autorizacaoXml);
	}

	public void remover() {
		getRepository().delete(autorizacaoXml);		
	}

	@Override
	public boolean isDirty(){
		return this.isDirtyObject(autorizacaoXml);
	}
}
