package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCMRepository;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Builds its own NCMService in the constructor, so each instance uses a separate NCM lookup
 * service.
 */
public class ParametroNCMService extends VelvonorService<ParametroNCM> {

	private static Logger log = Logger.getLogger(ParametroNCMService.class);

	private NCMService serviceNcm;
	private ParametroNCM parametro;

	public ParametroNCMService() {
		serviceNcm = new NCMService();
	}

	@Override
	protected ParametroNCMRepository getRepository() {
		return getInjector().getInstance(ParametroNCMRepository.class);
	}

	public List<ParametroNCM> findAll(){
		return getRepository().findAll();
	}

	public ParametroNCM findByVigencia(String ncm, Date data) {
		// Same query as findParametroEmVigencia with a null exception code.
		return getRepository().findParametroEmVigencia(ncm, data, null);
	}

	/**
	 * Consulta um ParametroNCM em vigencia
	 *
	 * @param ncmInfo - código NCM a consultar.
	 * @param data - data de vigencia.
	 * @param excecao - excecao do NCM.
	 * @return O parametro NCM em vigencia, se tiver, caso contrário, retorno nulo.
	 */
	public ParametroNCM findParametroEmVigencia(String ncmInfo, Date data, String excecao) {
		return getRepository().findParametroEmVigencia(ncmInfo, data, excecao);
	}

	public ParametroNCM findParametro(Long id){
		return getRepository().find(id);
	}

	/**
	 * Returns the highest parameter version as text via BigDecimal.toString, or null when the
	 * repository has none; for example 12.5 becomes "12.5".
	 */
	public String getUltimaVersaoParametro(){
		BigDecimal versaoParametro =  getRepository().getUltimaVersaoParametro();

		if (versaoParametro != null){
			return versaoParametro.toString();
		}else{
			return null;
		}

	}

	/**
	 * Procura um parametro de NCM dado um determinado NCM
	 * @param ncm - O NCM que esta associado ao parametro
	 * @return Um parametro de NCM
	 */
	public ParametroNCM getByNcm(NCM ncm){
		return getRepository().getByNcm(ncm);
	}

	public void deletarParametro(){
		getRepository().delete(parametro);
	}

	public void salvar(){
		getRepository().saveOrUpdate(parametro);
	}

	public ParametroNCM getParametroNCM() {
		return parametro;
	}

	public NCM getNcm(ParametroNCM parametroNcm){

		log.info("Parâmetro de NCM é: " +parametroNcm);
		// A null parameter returns null without querying; otherwise the NCM is looked up by number
		// and exception code, and a miss is only logged, still returning null.
		if (parametroNcm != null){
			NCM ncm = serviceNcm.getByNumeroExcecaoVigente(parametroNcm.getNumeroNcm(), parametroNcm.getExcecaoNcm());
			if (ncm == null){
				log.info("NCM não encontrado: NCM: "+parametroNcm.getNumeroNcm() +
						(parametroNcm.getExcecaoNcm() != null && !parametroNcm.getExcecaoNcm().isEmpty() ? ", Excecao: "+parametroNcm.getExcecaoNcm() : ""));
			}
			return ncm;
		}
		return null;
	}

	public void setParametroNCM(ParametroNCM parametro) {
		this.parametro = parametro;
	}

	@Override
	public boolean isDirty() {
		// Always reports not dirty, whatever the held parameter contains.
		return false;
	}

	public List<ParametroNCM> findAllEmpresa(Empresa empresa) {
		return getRepository().findAllEmpresa(empresa);
	}

}
