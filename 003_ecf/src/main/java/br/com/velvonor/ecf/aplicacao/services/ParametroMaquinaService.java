package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.ParametroMaquina;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.ParametroMaquinaRepository;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.TipoCreditoEnum;

import java.util.Date;
import java.util.List;

/**
 * The field named maquina holds a ParametroMaquina, not a MaquinaCartao; the accessors expose it
 * as ParametroMaquina.
 */
public class ParametroMaquinaService extends VelvonorService<ParametroMaquina> {

	private ParametroMaquina maquina;

	@Override
	protected ParametroMaquinaRepository getRepository() {
		return getInjector().getInstance(ParametroMaquinaRepository.class);
	}

	public void saveOrUpdate() {
		getRepository().saveOrUpdate(maquina);
	}

	/**
	 * The argument shadows the field, so only the passed object is saved and the held one is left
	 * unchanged.
	 */
	public void saveOrUpdate(ParametroMaquina maquina) {
		getRepository().saveOrUpdate(maquina);
	}

	public void delete(){
		getRepository().delete(maquina);
	}

	/**
	 * Retorna o Parametro da Maquina por o tipo de credito, a maquina de cartao, uma data
	 * e a quantidade de parcelas.
	 * @param tipoCredito - Tipo de Credito.
	 * @param maquinaCartao - a maquina de cartao.
	 * @param vigencia - data parametro.
	 * @param quantidadeParcela - numero da parcela.
	 * @return ParametroMaquina em vigencia na data passada.
	 */
	public ParametroMaquina findParametroMaquinaByVigencia(TipoCreditoEnum tipoCredito, MaquinaCartao maquinaCartao, Date vigencia, Long quantidadeParcela) {
		// All four filters are passed unchanged to the repository, which picks the parameter in
		// force on the given date.
		return getRepository().findParametroMaquinaByVigencia(tipoCredito, maquinaCartao, vigencia, quantidadeParcela);
	}

	public ParametroMaquina find(Long id) {
		return getRepository().find(id);
	}

	public List<ParametroMaquina> findAll(){
		return getRepository().findAll();
	}

	public ParametroMaquina getParametroMaquina() {
		return maquina;
	}

	public void setParametroMaquina(ParametroMaquina maquina) {
		this.maquina = maquina;
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(maquina);
	}

}
