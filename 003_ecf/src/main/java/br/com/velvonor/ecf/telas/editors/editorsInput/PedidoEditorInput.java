package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;

import java.util.Objects;

/**
 * Entrada do editor de pedido, com o orçamento ou a ordem de serviço de origem quando o pedido vem
 * de uma conversão. Duas entradas do mesmo pedido são o mesmo editor (PedidoEditor.findEditor).
 */
public class PedidoEditorInput extends VelvonorEditorInputAdapter {

	private Pedido pedido;
	/**
	 * Conversion origins are null unless the caller sets them, and they take no part in equality.
	 */
	private Orcamento orcamento;
	private OrdemServico ordemServico;

	public PedidoEditorInput(Pedido pedido) {
		this.pedido = pedido;
	}

	/** Um pedido novo, aberto, da empresa logada (o número é proposto no init do editor). */
	public PedidoEditorInput() {
		this.pedido = new Pedido();
		pedido.setEmpresa(EmpresaHelper.getEmpresaLogada());
	}

	public Pedido getPedido() {
		return pedido;
	}

	/**
	 * Equality and hash come from this field, so replacing it while the input sits in a hashed
	 * collection breaks lookup.
	 */
	public void setPedido(Pedido pedido) {
		this.pedido = pedido;
	}

	public Orcamento getOrcamento() {
		return orcamento;
	}

	public void setOrcamento(Orcamento orcamento) {
		this.orcamento = orcamento;
	}

	public OrdemServico getOrdemServico() {
		return ordemServico;
	}

	public void setOrdemServico(OrdemServico ordemServico) {
		this.ordemServico = ordemServico;
	}

	/**
	 * Hash and equality use only the pedido, matching each other. Keep them in step with
	 * Pedido.equals.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(pedido);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PedidoEditorInput && Objects.equals(pedido, ((PedidoEditorInput) obj).pedido);
	}
}
