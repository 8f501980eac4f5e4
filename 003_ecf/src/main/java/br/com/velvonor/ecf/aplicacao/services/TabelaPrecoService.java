/*
 * Keeps one TabelaPreco in a field and passes persistence and lookups to a TabelaPrecoRepository
 * that is fetched from the injector on every call. The query methods take their own arguments and
 * never read the field. salvar, remover, isCodigoCadastrado, reativarRegistro and isDirty all read
 * the field without a null check, so setTabelaPreco must run first. reativarRegistro puts a yes/no
 * dialog in front of the save path.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPrecoRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.List;
import org.eclipse.jface.dialogs.IDialogConstants;

public class TabelaPrecoService extends VelvonorService<TabelaPreco> {

	/**
	 * Current record; the save, delete, duplicate-check, reactivation and dirty-check methods read
	 * it.
	 */
	protected TabelaPreco tabelaPreco;

	@Override
	protected TabelaPrecoRepository getRepository() {
		// The repository is looked up again on every call rather than cached, so each method goes
		// through the injector's current binding.
		return getInjector().getInstance(TabelaPrecoRepository.class);
	}

	public void salvar() {
		getRepository().saveOrUpdate(tabelaPreco);
	}

	public void remover() {
		getRepository().delete(tabelaPreco);
	}

	public List<TabelaPreco> findAll() {
		return getRepository().findAll();
	}

	public List<TabelaPreco> findAll(Empresa empresa) {
		return getRepository().findAll(empresa);
	}

	public List<TabelaPreco> findAll(ClienteFornecedor clifor) {
		return getRepository().findAll(clifor);
	}

	public List<TabelaPreco> findAllSemUsuario(ClienteFornecedor clifor) {
		return getRepository().findAllSemUsuario(clifor);
	}

	public List<TabelaPreco> findAll(Produto prod) {
		return getRepository().findAll(prod);
	}

	public List<TabelaPreco> findAllDesativo() {
		return getRepository().findAllDesativo();
	}

	public List<TabelaPreco> findAllFilter(String filter) {
		return getRepository().findAllFilter(filter);
	}

	public TabelaPreco findByCodigo(String codigo) {
		return getRepository().findByCodigo(codigo);
	}

	public TabelaPreco find(Long id) {
		return getRepository().find(id);
	}

	public TabelaPreco getTabelaPrecoPadrao(ClienteFornecedor cliente) {
		return getRepository().getTabelaPrecoPadrao(cliente);
	}

	public TabelaPreco getTabelaPrecoPadrao(Produto prod) {
		return getRepository().getTabelaPrecoPadrao(prod);
	}

	public String[] getTabelaPrecoAutoComplete() {
		return getRepository().getTabelaPrecoAutoComplete();
	}
	
	public List<ClienteFornecedorTabelaPreco> getClientesVinculados(TabelaPreco tabelaPreco) {
		return getRepository().getClientesVinculados(tabelaPreco);
	}
	
	public boolean isCodigoCadastrado() {
		// The lookup uses the held record's code, so a null field throws here.
		TabelaPreco tabPreco = getRepository().isCodigoCadastrado(tabelaPreco.getCodigo());
		if (tabPreco == null) {
			return false;
		}

		// A match is a clash unless it is this same record. Example: editing id 5 and the lookup
		// returns id 5 gives false. A new record with a null id clashes with any match and gives
		// true.
		return tabelaPreco.getId() == null || !tabelaPreco.getId().equals(tabPreco.getId());
	}

	public boolean reativarRegistro() {
		// Any answer other than YES leaves the record unchanged and returns false.
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
			return false;
		}

		// The flag is set before salvar so that the saved state carries ativo true.
		tabelaPreco.setAtivo(true);
		salvar();
		return true;
	}

	public TabelaPreco getTabelaPreco() {
		return tabelaPreco;
	}

	public void setTabelaPreco(TabelaPreco tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(tabelaPreco);
	}
	
}
