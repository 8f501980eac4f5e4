/*
 * Thin service over ContaGourmetRepository that keeps one current account in a field. salvar(),
 * excluir(), getItensBaixados and isDirty act on that field, which must be set through
 * setContaGourmet first. The overloads that take an argument don't touch the field, and all other
 * queries go straight to the repository. The repository is fetched from the injector on each call,
 * so the service keeps no state other than the current account.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmetRepository;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;

import java.util.Date;
import java.util.List;

public class ContaGourmetService extends VelvonorService<ContaGourmet> {

	protected ContaGourmet contaGourmet;

	public void salvar() {
		getRepository().saveOrUpdate(contaGourmet);
	}

	/**
	 * Saves the given account without making it the current one, so a later excluir() or isDirty()
	 * still works on whatever setContaGourmet last set.
	 */
	public void salvar(ContaGourmet contaGourmet) {
		getRepository().saveOrUpdate(contaGourmet);
	}

	/**
	 * Saves an item through the repository's separate item operation rather than through the whole
	 * account.
	 */
	public void salvarItem(ItemContaGourmet itemContaGourmet) {
		getRepository().saveItem(itemContaGourmet);
	}

	public void excluir() {
		getRepository().delete(contaGourmet);
	}

	public ContaGourmet find(Long id) {
		return getRepository().find(id);
	}

	public List<ContaGourmet> findAll() {
		return getRepository().findAll();
	}

	public List<ContaGourmet> findMesasAbertas() {
		return getRepository().findMesasAbertas();
	}

	public List<ContaGourmet> findMesasAbertasAnteriorData(Date data) {
		return getRepository().findMesasAbertasAnteriorData(data);
	}

	public List<ContaGourmet> findMesasAbertasData(Date data) {
		return getRepository().findMesasAbertasData(data);
	}

	public ContaGourmet findContaMesa(Mesa mesa) {
		return getRepository().findContaMesa(mesa);
	}

	public List<ContaGourmet> findPorData(Date dataInicial, Date dataFinal) {
		return getRepository().findPorData(dataInicial, dataFinal);
	}

	public List<ContaGourmet> findPorDataStatus(Date dataInicial, Date dataFinal, StatusContaGourmetEnum status) {
		return getRepository().findPorDataStatus(dataInicial, dataFinal, status);
	}

	public ContaGourmet findContaCartao(CartaoConsumo cartao) {
		return getRepository().findContaCartao(cartao);
	}

	public Boolean findMesaOcupada(Mesa mesa) {
		return getRepository().findMesaOcupada(mesa);
	}

	/**
	 * Queries items of the current account, so the result depends on the field and not on an
	 * argument.
	 */
	public List<ItemContaGourmet> getItensBaixados() {
		return getRepository().findItensBaixados(contaGourmet);
	}

	public List<ItemContaGourmet> findAllItensEmPreparo() {
		return getRepository().findAllItensEmPreparo();
	}

	public List<ItemContaGourmet> findAllItensPedido() {
		return getRepository().findAllItensPedido();
	}

	public List<ItemContaGourmet> findAllItensEntregues() {
		return getRepository().findAllItensEntregues();
	}

	public List<ItemContaGourmet> findAllItensAtivos() {
		return getRepository().findAllItensAtivos();
	}

	/**
	 * Takes the account as an argument and doesn't use the field.
	 */
	public List<FormaPagamentoContaGourmet> findAllAdiantamentos(ContaGourmet conta) {
		return getRepository().findAllAdiantamentos(conta);
	}

	@Override
	protected ContaGourmetRepository getRepository() {
		return getInjector().getInstance(ContaGourmetRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(contaGourmet);
	}

	public ContaGourmet getContaGourmet() {
		return contaGourmet;
	}

	public void setContaGourmet(ContaGourmet contaGourmet) {
		this.contaGourmet = contaGourmet;
	}

	public List<ContaGourmet> findAllContasAbertas() {
		return getRepository().findAllContasAbertas();
	}

}
