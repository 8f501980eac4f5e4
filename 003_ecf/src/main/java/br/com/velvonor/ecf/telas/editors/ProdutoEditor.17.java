package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaHelper;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoVendaProdutoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.OrdenacaoColunasEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ProdutoEditor extends VelvonorEditor {
	private ProdutoViewModel viewModel;
	private Text txtQtdeMinima;
	private Text txtCodigoProdutoAnvisa;
	private TableViewer tvHistoricoPrecoVenda;
	private Integer casasAposVirgulaUnidades = new Integer(
			PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
	private String codigoProdutoAnvisaAnterior = "";
	/**
	 * Define a ordenacao dos adicionais do produto com base no codigo e no nome da coluna do enum correspondente
	 */
	private void findEnumCorrespondente(int codigo, String nomeColuna) {
		// If several enum values match, the last one in declaration order wins; with no match the
		// product ordering is not changed.
		for (OrdenacaoColunasEnum ordenacao : OrdenacaoColunasEnum.values()) {
			if (ordenacao.getCodigo() == codigo
					&& ordenacao.getNomeColuna().equals(nomeColuna)) {
				viewModel.getProduto().setOrdenarAdicionais(ordenacao);

			}
		}
	}
	/**
	 * Guarda o codigo anvisa referente ao produto original antes que o mesmo possa ser modificado.
	 */
	private void salvarValoresOriginaisAnvisa() {
		// The previous code is only recorded when the field is not "ISENTO" and the product has a
		// code; otherwise the earlier value (initially empty) is kept.
		if(!txtCodigoProdutoAnvisa.getText().equals("ISENTO") && viewModel.getProduto() != null){
			if(viewModel.getProduto().getCodigoProdutoAnvisa() != null){
				this.codigoProdutoAnvisaAnterior = viewModel.getProduto().getCodigoProdutoAnvisa();
			}
		}
	}
	/**
	 * Atualiza o grid que mostra o historico de preco de venda do produto
	 */
	public void atualizarTabelaHistoricoPrecoVenda(){
		
	    // Remover os itens vazios da tabela
	    TabelaHelper.removeItensVaziosTabela(tvHistoricoPrecoVenda);
	    
	    // Atualizar o grid
		tvHistoricoPrecoVenda.setInput(new HistoricoPrecoVendaProdutoService().retornaHistoricoByProduto(viewModel.getProduto()));	
		tvHistoricoPrecoVenda.refresh();	
		
		// Adicionar os itens vazios no grid
		TabelaHelper.adicionaItensVaziosTabela(tvHistoricoPrecoVenda);	
	}
	/**
	 * Se nao houver data de validade preenchida ele ja insere a mais antiga presente nos lotes
	 * Caso haja ele checa com todos os lotes e pega sempre a mais proxima ao vencimento
	 */
	public void atualizaDataValidadeProduto(boolean isRemovendo) {
		Date dataMaisAntiga = null;
		for (ControleValidadeProduto validade : viewModel.getProduto().getControleValidade()) {

			if (validade.getDataValidade() != null) {
				dataMaisAntiga = validade.getDataValidade();
				break;
			}
		}
		// The first loop only seeds a non-null starting date; this pass keeps the earliest date
		// among all lots. If no lot has a date, it stays null and the product date is left
		// untouched.
		for (ControleValidadeProduto validade : viewModel.getProduto().getControleValidade()) {

			if (validade.getDataValidade() != null && validade.getDataValidade().before(dataMaisAntiga)) {
				dataMaisAntiga = validade.getDataValidade();
			}
		}
		if(dataMaisAntiga != null){
			if(viewModel.getProduto().getDataValidade() != null){
				if (dataMaisAntiga.before(viewModel.getProduto().getDataValidade())) {
					viewModel.getProduto().setDataValidade(dataMaisAntiga);
				}
			}
			//Se nao tiver data de validade ja insere a mais antiga
			if (viewModel.getProduto().getDataValidade() == null || isRemovendo) {
				viewModel.getProduto().setDataValidade(dataMaisAntiga);
			}
		}
     	// Rebinding runs even when nothing changed, so the screen always reflects the product
     	// model.
     	initDataBinding();
	}
	/**
	 * Calcula quantos dias se passaram desde a data de validade (negativo se ainda nao venceu)
	 */
	public int calcularDiasVencidosValidade(Date dataValidade){
		Long diferencaDiasVencidos = new Date().getTime() - dataValidade.getTime();
		// Integer division truncates toward zero, so any gap shorter than a full day (in either
		// direction) yields 0; e.g. 36 hours elapsed gives 1, 12 hours in the future gives 0.
		int diasVencidos = (int) (diferencaDiasVencidos / (60 * 60 * 1000 * 24));
		
		// A negative quotient was truncated toward zero, so subtracting one counts the partial
		// day; a date 30 hours ahead gives -1 and returns -2.
		if(diasVencidos < 0){
			return diasVencidos - 1;
		}else if(diasVencidos == 0){
			//Format
			String data = new SimpleDateFormat("dd/MM/yyyy").format(dataValidade);
			String dataAtual = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
			//Se os dias forem iguais deixo retornar 0 direto
			String[] dataValidadeSeparada = data.split("/");
			String[] dataAtualSeparada = dataAtual.split("/");
			// With a zero quotient the gap is under 24 hours, so only the day of month is
			// compared: same day returns 0, otherwise the expiry falls on the next calendar day
			// and -1 is returned.
			if(dataAtualSeparada[0].equals(dataValidadeSeparada[0])){
				return 0;
			} else{
				return -1;
			}		
		} else{
			return diasVencidos;
		}
	}
	
	
	/**
	 * Recebendo a data de validade eh possivel verificar a data de vencimento 
	 * @return cor correspondente a situacao da validade
	 */
	private Color getCorValidade(ControleValidadeProduto validade){
		
		if(validade.getDataValidade() != null){
			int diasVencidos = calcularDiasVencidosValidade(validade.getDataValidade());

			// Values from 0 to -7 mean expiry today or within the next seven days.
			if(diasVencidos <= 0 && diasVencidos >= -7){ //entre zero e sete dias para vencimento
				return SWTResourceManager.getColor(SWT.COLOR_DARK_YELLOW);
			} else if(diasVencidos > 0){ //ja venceu
				return SWTResourceManager.getColor(SWT.COLOR_RED);
			}
		}
		
		//Fora essas verificacoes vai sempre retornar preto
		return SWTResourceManager.getColor(SWT.COLOR_BLACK);
	}
	/**
	 * Formata a quantidade minima conforme o numero de casas decimais configurado
	 */
	private void calcularCasasDecimaisQuantidade(){
		BigDecimal quantidade =
				MoneyHelper.calculaCasasDecimaisQuantidade(txtQtdeMinima.getText()
						.replace(".", "").replace(",", "."));
		// The currency format rounds to two decimals and the "R$ " prefix is removed, so the
		// result depends on the default locale producing that prefix and comma decimals.
		String quantidadeFormatada = NumberFormat.getCurrencyInstance().format(quantidade.setScale(casasAposVirgulaUnidades, BigDecimal.ROUND_HALF_UP)).replace("R$ ", "").toString();

		if (quantidadeFormatada != null && !quantidadeFormatada.isEmpty()) {
			if (casasAposVirgulaUnidades == 2) {
				txtQtdeMinima.setText(quantidadeFormatada);
			} else if (casasAposVirgulaUnidades == 1) {
				// With one configured decimal place, the last of the two currency digits is
				// dropped; other scales leave the field unchanged.
				txtQtdeMinima.setText(quantidadeFormatada.substring(0, quantidadeFormatada.length()-1));
			}
		}
	}
}
