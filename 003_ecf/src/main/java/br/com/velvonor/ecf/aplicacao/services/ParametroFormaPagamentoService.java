package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento.ParametroFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento.ParametroFormaPagamentoRepository;

import java.util.List;

/**
 * Holds one ParametroFormaPagamento as edited state; the no-argument saveOrUpdate() and delete()
 * act on it, while delete(parametro) ignores the field.
 */
public class ParametroFormaPagamentoService extends VelvonorService<ParametroFormaPagamento> {

	private ParametroFormaPagamento parametroFormaPgt;

	@Override
	protected ParametroFormaPagamentoRepository getRepository() {
		return getInjector().getInstance(ParametroFormaPagamentoRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(parametroFormaPgt);
	}

	public void saveOrUpdate() {
		getRepository().saveOrUpdate(parametroFormaPgt);
	}

	public void delete(){
		getRepository().delete(parametroFormaPgt);
	}

	public void delete(ParametroFormaPagamento parametro){
		getRepository().delete(parametro);
	}


	public ParametroFormaPagamento find(Long id) {
		return getRepository().find(id);
	}

	public List<ParametroFormaPagamento> findAll(){
		return getRepository().findAll();
	}

	/**
	 * Retorna uma lista com os parametros da forma de pagamento da empresa.
	 *
	 * @param empresa - Empresa que são os parametros da forma de pagamento.
	 * @return Uma lista com os parametros da forma de pagamento da empresa.
	 */
	public List<ParametroFormaPagamento> findAllEmpresa(Empresa empresa){
		// Passes the company to the repository's findAll overload, which filters by that company.
		return getRepository().findAll(empresa);
	}

	public ParametroFormaPagamento getParametroFormaPgt() {
		return parametroFormaPgt;
	}

	public void setParametroFormaPgt(ParametroFormaPagamento parametroFormaPgt) {
		this.parametroFormaPgt = parametroFormaPgt;
	}

	/**
	 * Verifica se a forma de pagamento ja foi parametrizada ou nao.
	 *
	 * @param parametro - Parametro que vai ser verificado.
	 * @param igual - valor repassado para a consulta por forma e tipo.
	 * @return Lista com os parametros da forma de pagamento.
	 */
	public List<ParametroFormaPagamento> verificaParametroCadastrado(ParametroFormaPagamento parametro, boolean igual){
		// Both branches make the same call, passing igual straight through to findByFormaTipo as
		// its flag.
		return igual? getRepository().findByFormaTipo(parametro, true): getRepository().findByFormaTipo(parametro, false);
	}

}
