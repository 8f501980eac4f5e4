package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import br.com.velvonor.ecf.aplicacao.services.VelvonorService;

import java.util.List;

/**
 * Holds one current AutorizacaoXmlNFe. Callers set it first, then salvar or remover pass it to a
 * repository fetched from the injector on each call, and isDirty checks that same object.
 */
public class AutorizacaoXmlNFeService extends VelvonorService<AutorizacaoXmlNFe> {

	private AutorizacaoXmlNFe autorizacaoXml;

	public AutorizacaoXmlNFeService() {
		super();
	}

	@Override
	protected AutorizacaoXmlNFeRepository getRepository() {
		return getInjector().getInstance(AutorizacaoXmlNFeRepository.class);
	}
	
	public AutorizacaoXmlNFe getAutorizacaoXml() {
		return autorizacaoXml;
	}

	public void setAutorizacaoXml(AutorizacaoXmlNFe autorizacaoXml) {
		this.autorizacaoXml = autorizacaoXml;
	}

	public List<AutorizacaoXmlNFe> findAll() {
		return getRepository().findAll();
	}

	/**
	 * Saves whatever autorizacaoXml was last set, so setAutorizacaoXml must be called first.
	 */
	public void salvar() {
		getRepository().saveOrUpdate(autorizacaoXml);

	}

	public void remover() {
		getRepository().delete(autorizacaoXml);

	}

	@Override
	public boolean isDirty() {
		return this.isDirtyObject(autorizacaoXml);
	}
}
