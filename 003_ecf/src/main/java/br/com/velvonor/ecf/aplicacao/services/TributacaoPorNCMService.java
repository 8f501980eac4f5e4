/*
 * Looks up and stores tax rules keyed by NCM code, exception number and, optionally, CFOP, through
 * a TributacaoPorNCMRepository taken from the injector on each call. A held TributacaoPorNCM is
 * the target of saveOrUpdate, remove and isDirty. getNcm resolves a rule's NCM through the
 * service's own NCMService.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCMRepository;

import java.util.List;

import org.apache.log4j.Logger;

public class TributacaoPorNCMService extends VelvonorService<TributacaoPorNCM> {

    private TributacaoPorNCM tributacaoPorNCM;

    private static Logger log = Logger.getLogger(TributacaoPorNCMService.class);
    
    /**
     * Created once per service instance and used only by getNcm.
     */
    private NCMService serviceNcm = new NCMService();
    
    public TributacaoPorNCM getByNcm(String ncm, String numeroExcecao) {
	return getRepository().getByNcm(ncm, numeroExcecao);
    }

    public List<TributacaoPorNCM> findAll() {
	return getRepository().findAll();
    }

    public void saveOrUpdate() {
	getRepository().saveOrUpdate(tributacaoPorNCM);
    }

    protected TributacaoPorNCMRepository getRepository() {
	return getInjector().getInstance(TributacaoPorNCMRepository.class);
    }

    public TributacaoPorNCM getTributacaoPorNCM() {
	return tributacaoPorNCM;
    }

    public void setTributacaoPorNCM(TributacaoPorNCM uf) {
	this.tributacaoPorNCM = uf;
    }

    public void remove() {
	getRepository().delete(this.tributacaoPorNCM);
    }

    /**
     * Returns null for a null rule without asking NCMService. Otherwise it returns whatever
     * getByNumeroExcecaoVigente finds, null included, and logs the miss.
     */
    public NCM getNcm(TributacaoPorNCM tributacaoPorNCM) {
	log.info("Tributacao Por NCM é: " + tributacaoPorNCM);
	if(tributacaoPorNCM != null) {
	    NCM ncm = serviceNcm.getByNumeroExcecaoVigente(tributacaoPorNCM.getNumeroNcm(), tributacaoPorNCM.getExcecaoNcm());
	    if(ncm == null) {
		// The exception part is appended only when it is non-null and non-empty. A rule with NCM A
		// and exception "" logs just "NCM: A", and with exception B it logs "NCM: A, Excecao: B".
		log.info("NCM não encontrado: NCM: " + tributacaoPorNCM.getNumeroNcm() + (tributacaoPorNCM.getExcecaoNcm() != null && !tributacaoPorNCM.getExcecaoNcm().isEmpty() ? ", Excecao: " + tributacaoPorNCM.getExcecaoNcm() : ""));
	    }
	    return ncm;
	}
	return null;
    }

    @Override
    public boolean isDirty() {
	return isDirtyObject(tributacaoPorNCM);
    }

    public TributacaoPorNCM getByNcmAndCfop(String ncm, CFOP cfop, String numeroExcecao) {
	return getRepository().getByNcmAndCfop(ncm, cfop, numeroExcecao);
    }

    public TributacaoPorNCM getByNcmAndIgnoreCfop(String ncm, String numeroExcecao) {
	return getRepository().getByNcmAndIgnoreCfop(ncm, numeroExcecao);
    }


}
