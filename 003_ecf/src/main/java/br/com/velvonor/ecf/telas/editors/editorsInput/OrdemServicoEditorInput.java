package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.OrdemServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;

import java.util.Objects;

/**
 * Entrada do editor de ordem de serviço, com o orçamento ou o pedido de origem quando a ordem vem
 * de uma conversão. Duas entradas da mesma ordem são o mesmo editor (EditorHelper.findEditor).
 */
public class OrdemServicoEditorInput extends VelvonorEditorInputAdapter {

	private OrdemServico ordemServico;
	/**
	 * Conversion origins are set after construction and are null when the order was not converted.
	 */
	private Orcamento orcamento;
	private Pedido pedido;

	public OrdemServicoEditorInput(OrdemServico ordemServico) {
		this.ordemServico = ordemServico;
	}

	/** Uma ordem nova, aberta, da empresa logada. */
	public OrdemServicoEditorInput() {
		this.ordemServico = new OrdemServicoViewModel().novaOrdemServico();
	}

	public OrdemServico getOrdemServico() {
		return ordemServico;
	}

	/**
	 * Equality and hash come from this field, so replacing it while the input sits in a hashed
	 * collection breaks lookup.
	 */
	public void setOrdemServico(OrdemServico ordemServico) {
		this.ordemServico = ordemServico;
	}

	public Orcamento getOrcamento() {
		return orcamento;
	}

	public void setOrcamento(Orcamento orcamento) {
		this.orcamento = orcamento;
	}

	public Pedido getPedido() {
		return pedido;
	}

	public void setPedido(Pedido pedido) {
		this.pedido = pedido;
	}

	/**
	 * Hash and equality use only the order. Orcamento and Pedido never tell two inputs apart.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(ordemServico);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof OrdemServicoEditorInput && Objects.equals(ordemServico, ((OrdemServicoEditorInput) obj).ordemServico);
	}
}
