/*
 * Draws a product grid as a table of SWT cells inside a scrolling container. The table has a blank
 * corner cell and one header per column-attribute value, then each row-attribute value as a header
 * followed by one cell per column. The constructor sets the mode. Built from attributes, each cell
 * shows a code made from the row and column positions; built from a GradeProduto, each cell shows
 * a stock quantity of the chosen kind, colored by its sign. criaCompositePrincipal must run before
 * atualizarGrade, because every rebuild places the new grid inside the scrolledComposite it
 * creates.
 */
package br.com.velvonor.ecf.telas.dialogs.cadastros;

import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGrade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.GradeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoColuna;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoLinha;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ValorAtributoGrade;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.SWTResourceManager;

public class GradeCompositeGeneric {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ScrolledComposite scrolledComposite;
	private Composite compositeGrade;
	/**
	 * True when built from attributes (code cells) and false when built from a GradeProduto (stock
	 * cells); no other method changes it, so the mode survives every atualizarGrade call.
	 */
	private boolean cadastro;
	// Variaveis

	private int quantidadeColunas = 1;

	/**
	 * Selects which quantity of each product column the stock cells show; it is only read when
	 * cadastro is false.
	 */
	public enum TipoQuantidadeEstoqueItemGradeEnum {
		ESTOQUE_TOTAL, ESTOQUE_RESERVADO, ESTOQUE_DISPONIVEL
	}

	private TipoQuantidadeEstoqueItemGradeEnum tipoExibicaoQuantidadeEstoque;
	private AtributoGrade atributoColuna;
	private AtributoGrade atributoLinha;
	private GradeProduto gradeProduto;

	public GradeCompositeGeneric(final AtributoGrade atributoColuna, final AtributoGrade atributoLinha) {
		this.atributoColuna = atributoColuna;
		this.atributoLinha = atributoLinha;
		// One extra column holds the row headers, so three column values give four equal-width
		// columns, and no column attribute gives one.
		this.quantidadeColunas = atributoColuna == null ? 1 : atributoColuna.getValores().size() + 1;
		this.cadastro = true;
	}

	public GradeCompositeGeneric(final GradeProduto gradeProduto, final TipoQuantidadeEstoqueItemGradeEnum tipoExibicaoQuantidadeEstoque) {
		this.gradeProduto = gradeProduto;
		this.atributoColuna = gradeProduto.getGrade().getAtributoColuna();
		this.atributoLinha = gradeProduto.getGrade().getAtributoLinha();
		this.tipoExibicaoQuantidadeEstoque = tipoExibicaoQuantidadeEstoque;
		// Unlike the attribute constructor, this one needs a non-null column attribute, because it
		// reads its values directly.
		this.quantidadeColunas = gradeProduto.getGrade().getAtributoColuna().getValores().size() + 1;
		this.cadastro = false;
	}

	/**
	 * Builds the grid, then sets the scroll area's minimum to the grid's preferred size so
	 * scrollbars appear when the cells overflow.
	 */
	public void criaCompositePrincipal(Composite parent) {
		scrolledComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		formToolkit.adapt(scrolledComposite);
		formToolkit.paintBordersFor(scrolledComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		criarGradeProduto();
		scrolledComposite.setContent(compositeGrade);
		scrolledComposite.setMinSize(compositeGrade.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.getVerticalBar().setPageIncrement(15);
		scrolledComposite.getVerticalBar().setIncrement(15);
	}

	private void criarGradeProduto() {
		compositeGrade = new Composite(scrolledComposite, SWT.NONE);
		compositeGrade.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(compositeGrade);
		formToolkit.paintBordersFor(compositeGrade);
		// Cells are appended in row-major order, so each row must add exactly quantidadeColunas
		// cells, one header plus one per column value, or later cells shift into the wrong column.
		compositeGrade.setLayout(new GridLayout(quantidadeColunas, true));
		compositeGrade.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// With either attribute missing the grid stays empty, which is how a new, unconfigured
		// grid shows.
		if ((atributoLinha != null && atributoColuna != null)) {
			criarItemGradeTituloAtributo();
			for (ValorAtributoGrade coluna : atributoColuna.getValores()) {
				criarItemGradeTituloAtributo(coluna.getDescricao());
			}

			for (ValorAtributoGrade linha : atributoLinha.getValores()) {
				criarItemGradeTituloAtributo(linha.getDescricao());
				if (cadastro) {
					criarItensCadastro(linha);
				} else {
					criarItensValores(linha);
				}
			}

			// Content and minimum size are set here too, because atualizarGrade reaches this
			// method without passing through criaCompositePrincipal.
			compositeGrade.layout(true);
			scrolledComposite.setContent(compositeGrade);
			scrolledComposite.setMinSize(compositeGrade.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			scrolledComposite.getVerticalBar().setPageIncrement(15);
			scrolledComposite.getVerticalBar().setIncrement(15);
		}
	}

	/**
	 * Adds one row of code cells, labeled "Cód: " followed by the row position and then the column
	 * position, each passed through preencherZeroEsquerda with width 3.
	 */
	private void criarItensCadastro(ValorAtributoGrade linha) {
		for (ValorAtributoGrade coluna : atributoColuna.getValores()) {
			// Positions are 1-based, so position 1 reads index 0; the lookup relies on each
			// value's position matching its place in getValores().
			final ValorAtributoGrade colunaInterna = atributoColuna.getValores().get(coluna.getPosicao() - 1);
			String descricao = "Cód: ".concat(FormatterHelper.preencherZeroEsquerda(linha.getPosicao().toString(), 3))
					.concat(FormatterHelper.preencherZeroEsquerda(colunaInterna.getPosicao().toString(), 3));
			Color corBackground = SWTResourceManager.getColor(219, 255, 229);
			criarItemGradeValorAtributo(descricao, corBackground);
		}
	}

	/**
	 * For each column value, scans every product row and emits a cell only where the row's
	 * attribute is linha and its column at the same 1-based position is that value. The grid stays
	 * aligned only when exactly one product row matches each pair.
	 */
	private void criarItensValores(ValorAtributoGrade linha) {
		for (ValorAtributoGrade coluna : gradeProduto.getGrade().getAtributoColuna().getValores()) {

			for (ItemGradeProdutoLinha conteudoLinha : gradeProduto.getLinhas()) {
				String descricao = "";
				Color corBackground = SWTResourceManager.getColor(219, 255, 229);
				final ItemGradeProdutoColuna colunaInterna = conteudoLinha.getColunas().get(coluna.getPosicao() - 1);
				if (colunaInterna.getAtributoColuna().equals(coluna) && conteudoLinha.getAtributoLinha().equals(linha)) {
					switch (tipoExibicaoQuantidadeEstoque) {
					case ESTOQUE_TOTAL:
						descricao = NumberFormat.getInstance().format(colunaInterna.getQuantidade());
						// A total of 0 or below shows light red instead of the default light
						// green; 5 stays green.
						if (colunaInterna.getQuantidade().compareTo(BigDecimal.ZERO) <= 0) {
							corBackground = SWTResourceManager.getColor(255, 219, 219);
						}
						break;
					case ESTOQUE_RESERVADO:
						descricao = NumberFormat.getInstance().format(colunaInterna.getQuantidadeReservada());
						if (colunaInterna.getQuantidadeReservada().compareTo(BigDecimal.ZERO) <= 0) {
							// Unlike the other kinds, a reserved quantity of 0 or below shows a
							// dash on a neutral system color instead of the number.
							descricao = "-";
							corBackground = SWTResourceManager.getColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT);
						}
						break;
					case ESTOQUE_DISPONIVEL:
						descricao = NumberFormat.getInstance().format(colunaInterna.getQuantidadeDisponivel());
						if (colunaInterna.getQuantidadeDisponivel().compareTo(BigDecimal.ZERO) <= 0) {
							corBackground = SWTResourceManager.getColor(255, 219, 219);
						}
						break;
					default:
						break;
					}

					criarItemGradeValorAtributo(descricao, corBackground);
				}
			}
		}
	}

	private void criarItemGradeValorAtributo(String descricao, Color corBackground) {
		criarItemGradeProduto(descricao, corBackground, SWT.BORDER, true);
	}

	private void criarItemGradeTituloAtributo(String descricao) {
		criarItemGradeProduto(descricao, SWTResourceManager.getColor(SWT.COLOR_WHITE), SWT.BORDER, false);
	}

	private void criarItemGradeTituloAtributo() {
		criarItemGradeProduto("", SWTResourceManager.getColor(SWT.COLOR_WHITE), SWT.NONE, false);
	}

	/**
	 * Builds one cell: a composite that fills its grid slot, with a centered label that gets the
	 * same background so the cell reads as one solid color.
	 */
	private void criarItemGradeProduto(String descricao, Color corBackground, int styleComposite, boolean fonteNegritoMaior) {
		Composite compositeControleCartao = new Composite(compositeGrade, styleComposite);
		formToolkit.adapt(compositeControleCartao);
		formToolkit.paintBordersFor(compositeControleCartao);
		compositeControleCartao.setLayout(new GridLayout(1, false));
		compositeControleCartao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		compositeControleCartao.setTouchEnabled(true);
		// Set after formToolkit.adapt, which applies the toolkit's own background; in the reverse
		// order the toolkit color would replace the cell color.
		compositeControleCartao.setBackground(corBackground);

		Label lblStatus = new Label(compositeControleCartao, SWT.NONE);
		lblStatus.setAlignment(SWT.CENTER);
		lblStatus.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		if (fonteNegritoMaior) {
			lblStatus.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		}
		formToolkit.adapt(lblStatus, true, true);
		lblStatus.setText(descricao);
		lblStatus.setBackground(corBackground);
	}

	/**
	 * Rebuilds the grid from another GradeProduto; cadastro is unchanged, so this gives stock
	 * cells only on an instance built with the GradeProduto constructor.
	 */
	public void atualizarGrade(Composite parentArea, GradeProduto gradeProduto, TipoQuantidadeEstoqueItemGradeEnum tipoExibicaoQuantidadeEstoque) {
		this.tipoExibicaoQuantidadeEstoque = tipoExibicaoQuantidadeEstoque;
		this.gradeProduto = gradeProduto;
		this.atributoColuna = gradeProduto.getGrade().getAtributoColuna();
		this.atributoLinha = gradeProduto.getGrade().getAtributoLinha();
		this.quantidadeColunas = gradeProduto.getGrade().getAtributoColuna().getValores().size() + 1;
		atualizarGrade(parentArea);
	}

	/**
	 * Takes the row attribute before the column attribute, the reverse of the attribute
	 * constructor.
	 */
	public void atualizarGrade(Composite parentArea, final AtributoGrade atributoLinha, final AtributoGrade atributoColuna) {
		this.atributoColuna = atributoColuna;
		this.atributoLinha = atributoLinha;
		this.quantidadeColunas = atributoColuna == null ? 1 : atributoColuna.getValores().size() + 1;
		atualizarGrade(parentArea);
	}

	/**
	 * Disposes the old grid first, because criarGradeProduto adds a new composite to
	 * scrolledComposite and the old one would stay as a child. It then lays out the grid and
	 * parentArea with their descendants so the new cells get sized.
	 */
	private void atualizarGrade(Composite parentArea) {
		if (compositeGrade != null) {
			compositeGrade.dispose();
		}
		criarGradeProduto();
		compositeGrade.layout(true, true);
		parentArea.layout(true, true);
	}

	public Composite getCompositeGrade() {
		return compositeGrade;
	}

	public ScrolledComposite getScrolledComposite() {
		return scrolledComposite;
	}
}
