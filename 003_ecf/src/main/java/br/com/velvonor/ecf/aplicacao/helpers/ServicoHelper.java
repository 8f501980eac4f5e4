package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.helpers.operadores.OperadoresMultiplicacaoAbstract;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrdemServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;

import java.math.BigDecimal;

public class ServicoHelper extends OperadoresMultiplicacaoAbstract {

	/**
	 * Metodo que valida principais campos antes de adicionar serviço.
	 * 
	 * @param CodigoQuantidade
	 *            código do serviço, opcionalmente com a quantidade
	 * @return true se o serviço foi encontrado
	 */
	private boolean buscarAdicionarServico(String CodigoQuantidade) {
		setProdutoOuServico(StringProdutoServicoEnum.SERVICO);

		// Fills codigoIntero and quantidadeString from the typed text; both are inherited fields
		// read by the steps below.
		verificarOperadores(CodigoQuantidade);

		// Se o código for nulo ou vazio, retorna
		if ((codigoIntero == null) || codigoIntero.isEmpty()) {
			return false;
		}

		// Long.parseLong throws NumberFormatException if codigoIntero holds anything but digits,
		// and it is not caught here.
		servico = servicoService.findByCodigoServico(Long.parseLong(codigoIntero));

		// Se o serviço não existir, retorna
		if (servico != null) {
			// Troca a vírgula decimal por ponto
			quantidadeString = quantidadeString.replace(",", ".");

			// -----------------------------------
			// Quantidade
			// -----------------------------------
			// Se o campo quantidade tiver preenchido, atribui o valor com o tipo correto,
			// Se não tiver preenchido, atribui o valor padrão (1)
			quantidade = new BigDecimal(!quantidadeString.equals("0") ? quantidadeString : "1");

			// VALOR UNITARIO - RETORNA DO BANCO
			valorUnitario = servico.getValor();

			// VALOR TOTAL DO PRODUTO POR ITEM
			totalProduto = MoneyHelper.multiplicar(quantidade, valorUnitario);

			return true;
		}
		return false;

	}

	/**
	 * Metodo para adicionar Serviço.
	 * 
	 * @return o novo item da ordem de serviço, ou null se o serviço não foi encontrado
	 * @throws Exception
	 */
	public ItemOrdemServico adicionarItemOrdemServico(String eanQuantidade, OrdemServicoViewModel viewModel)
			throws Exception {

		// -----------------------------------
		// Adicionar Serviço
		// -----------------------------------
		// Buscar serviço para adicionar
		if (buscarAdicionarServico(eanQuantidade)) {
			// qtde adds up the quantity of this service already on the order, but the new item is
			// created with quantidade alone.
			BigDecimal qtde = quantidade;

			if (!viewModel.getOrdemServico().getServicosOrdem().isEmpty()) {
				for (ItemOrdemServico item : viewModel.getOrdemServico().getServicosOrdem()) {
					// Matching uses the service's equals, so whether two lines count as the same
					// service depends on how the service class defines equality.
					if (item.getServico().equals(servico)) {
						qtde = qtde.add(item.getQuantidade());
					}
				}
			}

			// Returns a new item; the existing line for the same service is not merged or replaced
			// here.
			return viewModel.novoItemOrdemServico(viewModel.getOrdemServico(), servico, null, null, quantidade);
		}

		// Null covers both an empty code and a code with no matching service.
		return null;
	}

}
