/*
 * Saves, deactivates and reactivates an AtributoGrade, then pushes newly flagged values into the
 * grades of products already built on it. Saving validates, renumbers positions, collects values
 * flagged by isInserindoAposVinculadoGrade and persists. A background Eclipse job then finds
 * grades using the attribute and products using those grades, adds row items or column cells to
 * each product's grade, and saves each product. A success notice reaches the UI only when the job
 * ends OK.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.AtributoGradeService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGrade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.Grade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoColuna;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoLinha;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ValorAtributoGrade;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

public class AtributoGradeViewModel extends AtributoGradeService implements IViewModel {
	
	private Logger log = Logger.getLogger(AtributoGradeViewModel.class);

	@Override
	public IStatus salvarRegistro() {
		try {
			validar(atributoGrade);
			
			// Positions are renumbered before saving, so the positions later copied into new row
			// items and cells match the saved order.
			arrumarPosicao();
			List<ValorAtributoGrade> valoresNovosParaGrade = Lists.newArrayList();
			// With a null id no values are collected, so the job below adds no items, though it
			// still re-saves each matching product.
			if(atributoGrade.getId() != null){
				for(ValorAtributoGrade valor : atributoGrade.getValores()){
					if(valor.isInserindoAposVinculadoGrade()){
						valoresNovosParaGrade.add(valor);
					}
				}
			}
			
			salvar();
			log.info("Atributo da grade salvo com sucesso!");
			
			// Reprocessing is scheduled only after salvar returns, so the job's lookups see the
			// saved attribute and values.
			atualizarGradeProdutos(valoresNovosParaGrade);

		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		}
		
		return Status.OK_STATUS;
	}
	
	@Override
	public IStatus excluirDesativarRegistro() {
		// Deactivation only clears the flag and saves; it skips validation and schedules no grade
		// reprocessing.
		atributoGrade.setAtivo(false);
		
		salvar();
		log.info("Atributo da grade desativado com sucesso!");
			
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		// Unlike deactivation, reactivation goes through salvarRegistro, so it is validated and
		// may reprocess product grades.
		atributoGrade.setAtivo(true);
		return salvarRegistro();
	}
	
	@Override
	public boolean isDesativado() {
		return !atributoGrade.isAtivo();
	}
	
	
	
	/**
	 * Assigns positions 1..n in the order of getValores(); for values A, B, C they become 1, 2 and
	 * 3 whatever they held before.
	 */
	public void arrumarPosicao(){
		int i = 1;
		for (ValorAtributoGrade valorAtributo : atributoGrade.getValores()) {
			valorAtributo.setPosicao(i);
			i++;
		}
	}
	
	public boolean isGradeAtivaVinculadoAtributo(AtributoGrade atributo) {
		return !new GradeViewModel().findByAtributo(atributo).isEmpty();
	}
	
	private void atualizarGradeProdutos(final List<ValorAtributoGrade> valoresParaReprocessar) {
		final Job jobAtualizarGrade = new Job("Atualizando grades dos produtos...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The job reads the atributoGrade field when it runs, not when scheduled, so
				// reassigning that field meanwhile changes which grades are processed.
				List<Grade> gradesUtilizandoAtributo = new GradeViewModel().findByAtributo(atributoGrade);
				if(gradesUtilizandoAtributo.isEmpty())
					return Status.CANCEL_STATUS;
				
				List<Produto> produtosUtilizandoGrade = Lists.newArrayList();
				for (Grade gradeVinculada : gradesUtilizandoAtributo) {
					produtosUtilizandoGrade.addAll(new ProdutoViewModel().findAllByGrade(gradeVinculada));
				}
				// Either empty lookup ends the job with CANCEL_STATUS, which the listener below
				// treats as not OK, so no notice is shown.
				if(produtosUtilizandoGrade.isEmpty())
					return Status.CANCEL_STATUS;
				
				for (Produto produto : produtosUtilizandoGrade) {
					// Skipping products without a GradeProduto is what lets the getGradeProduto()
					// calls below go unchecked.
					if(produto.getGradeProduto() == null)
						continue;
					produto = new ProdutoService().find(produto.getId());
					if(produto.getGradeProduto().getGrade().getAtributoLinha().equals(atributoGrade)){
						adicionarLinhaNovaGradesProdutos(valoresParaReprocessar, produto);
					}
					
					// Loaded again after the row pass has saved it, so the column pass starts from
					// the saved state, including rows just added.
					produto = new ProdutoService().find(produto.getId());
					if(produto.getGradeProduto().getGrade().getAtributoColuna().equals(atributoGrade)){
						adicionarColunaNovaGradesProdutos(valoresParaReprocessar, produto);
					}
				}
				
				return Status.OK_STATUS;
			}
		};
			
		jobAtualizarGrade.addJobChangeListener(new JobChangeAdapter(){
			@Override
			public void done(IJobChangeEvent event) {
				if(jobAtualizarGrade.getResult().isOK()){
					// The job runs off the UI thread, so the notification is posted through
					// syncExec on the default display.
					Display.getDefault().syncExec(() -> {
							log.info("As grades de produtos que estão viculados ao atributo forma atualizadas com sucesso");
							NotifierHelper.notifySuccess("Grades atualizadas", "As grades vinculadas a este atributo foram atualizadas com sucesso!");
					});
				}
			}
		});
		jobAtualizarGrade.setUser(false);
		jobAtualizarGrade.schedule();
	}

	/**
	 * For each reprocessed value, builds one new row item at that value's position with a
	 * zero-quantity cell per column value of the product's grade, then saves the product once.
	 * Each cell's code joins the row and column positions, each passed through
	 * preencherZeroEsquerda with width 3.
	 */
	private void adicionarLinhaNovaGradesProdutos(final List<ValorAtributoGrade> valoresParaReprocessar,Produto produto) {
		for(ValorAtributoGrade atributoLinha : valoresParaReprocessar){
			// Each listed value is replaced by the copy returned by find, and that copy is what
			// the new row item references.
			atributoLinha = find(atributoLinha);
			
			ItemGradeProdutoLinha itemLinha = new ItemGradeProdutoLinha();
			itemLinha.setAtributoLinha(atributoLinha);
			itemLinha.setGradeProduto(produto.getGradeProduto());
			itemLinha.setPosicao(atributoLinha.getPosicao());
			
			for(ValorAtributoGrade atributoColuna : produto.getGradeProduto().getGrade().getAtributoColuna().getValores()){
				ItemGradeProdutoColuna itemColuna = new ItemGradeProdutoColuna();
				itemColuna.setAtributoColuna(atributoColuna);
				itemColuna.setQuantidade(BigDecimal.ZERO);
				itemColuna.setItemGradeLinha(itemLinha);
				itemColuna.setProduto(produto);
				itemColuna.setPosicao(atributoColuna.getPosicao());
				itemColuna.setCodigo(FormatterHelper.preencherZeroEsquerda(itemLinha.getPosicao().toString(), 3)
						 .concat(FormatterHelper.preencherZeroEsquerda(itemColuna.getPosicao().toString(), 3)));
				itemLinha.adicionarItemGradeColuna(itemColuna);
			}
			produto.getGradeProduto().adicionarItemLinha(itemLinha);
		}
		new ProdutoViewModel().saveOrUpdate(produto);
		log.info(new StringBuilder("A grade do produto [").append(produto.toString()).append("] foi atualizado e salvo com sucesso!").toString());
	}
	
	/**
	 * For each reprocessed value, walks every existing row and adds a zero-quantity cell where the
	 * row has none for that value, so rerunning never gives a row two cells for one column value.
	 */
	private void adicionarColunaNovaGradesProdutos(final List<ValorAtributoGrade> valoresParaReprocessar, Produto produto) {
		for(ValorAtributoGrade atributoColuna : valoresParaReprocessar){
			atributoColuna = find(atributoColuna);
			
			for(ItemGradeProdutoLinha itemLinha : produto.getGradeProduto().getLinhas()){
				// only adds the column when the row does not have it yet
				boolean isNeed = true;
				for(ItemGradeProdutoColuna coluna : itemLinha.getColunas()){
					if(coluna.getAtributoColuna().equals(atributoColuna)){
						isNeed = false;
						break;
					}
				}

				if(isNeed){
					ItemGradeProdutoColuna itemColuna = new ItemGradeProdutoColuna();
					itemColuna.setAtributoColuna(atributoColuna);
					itemColuna.setQuantidade(BigDecimal.ZERO);
					itemColuna.setItemGradeLinha(itemLinha);
					itemColuna.setProduto(produto);
					itemColuna.setPosicao(atributoColuna.getPosicao());
					itemColuna.setCodigo(FormatterHelper.preencherZeroEsquerda(itemLinha.getPosicao().toString(), 3)
							 .concat(FormatterHelper.preencherZeroEsquerda(itemColuna.getPosicao().toString(), 3)));
					itemLinha.adicionarItemGradeColuna(itemColuna);
				}
			}
		}
		new ProdutoViewModel().saveOrUpdate(produto);
		log.info(new StringBuilder("A grade do produto [").append(produto.toString()).append("] foi atualizado e salvo com sucesso!").toString());
	}
	
	
}
