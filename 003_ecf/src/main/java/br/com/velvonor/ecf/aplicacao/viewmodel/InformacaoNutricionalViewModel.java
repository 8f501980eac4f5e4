/*
 * Handles the save, deactivate and reactivate actions for the informacaoNutricional held by
 * InformacaoNutricionalService, and computes percent-of-daily-value figures for its nutrients.
 * Saving validates the record, links the product back to it and calls salvar(), turning known
 * unique-index violations into specific messages. Each calcularValorDiario method pairs one
 * nutrient with a fixed reference amount, and all of them share the rounding done in the private
 * calcularValorDiario.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.services.InformacaoNutricionalService;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class InformacaoNutricionalViewModel extends InformacaoNutricionalService implements IViewModel {

	private Logger log = Logger.getLogger(InformacaoNutricionalViewModel.class);
	
	@Override
	public IStatus salvarRegistro() {
		try {
			validar(informacaoNutricional);
			// The product is pointed back at this record before saving so both sides of the link
			// agree; a null product throws here and is handled by the catch-all branch below.
			informacaoNutricional.getProduto().setInformacaoNutricional(informacaoNutricional);
			salvar();
			log.info("Informação nutricional salva com sucesso");
			return Status.OK_STATUS;
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Erro ao salvar as informações adicionais", e);
			// The text matched below comes from VelvonorEditor.validarException, while the generic
			// branch still shows the raw exception message.
			String msg = VelvonorEditor.validarException(e);
			// Two unique indexes are told apart here: one limits a product to a single record, the
			// other forbids a repeated code.
			if (msg.contains("idx_produto_empresa_informacao")) {
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar as informações nutricionais",
						"Já existe informação nutricional cadastrado para este produto!");
			} else if (msg.contains("idx_codigo_empresa_informacao")) {
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar as informações nutricionais",
						"Já existe informação nutricional com este código");
			} else {
				MessageHelper.openErrorStatus("Erro ao salvar informações nutricionais", e.getMessage());
			}

			return Status.CANCEL_STATUS;
		}
	}

	@Override
	public IStatus excluirDesativarRegistro() {
		delete();
		log.info("Informação nutricional desativada com sucesso");
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		// Any answer other than YES_ID cancels the reactivation.
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
			return Status.CANCEL_STATUS;
		}
		// The flag is set before saving, so a cancelled save leaves the in-memory record marked
		// active.
		informacaoNutricional.setAtivo(true);
		return salvarRegistro();
	}

	public Integer calcularValorDiarioCalorias() {
		// Each calculator returns 0 for a missing nutrient without calling the helper.
		if( informacaoNutricional.getValorEnergetico() == null)
			return 0;
		
		// Energy goes through intValue() first, so any fraction is dropped before it is measured
		// against the 2000 reference. Carbohydrates, proteins, fats and fibre keep their decimals.
		return calcularValorDiario(new BigDecimal("2000"), new BigDecimal(informacaoNutricional.getValorEnergetico().intValue()));
	}

	public Integer calcularValorDiarioCarboidratos() {
		if( informacaoNutricional.getCarboidratos() == null)
			return 0;
		
		return calcularValorDiario(new BigDecimal("300"), informacaoNutricional.getCarboidratos());
	}

	public Integer calcularValorDiarioProteinas() {
		if( informacaoNutricional.getProteinas() == null)
			return 0;
		
		return calcularValorDiario(new BigDecimal("75"), informacaoNutricional.getProteinas());
	}

	public Integer calcularValorDiarioGordurasTotais() {
		if( informacaoNutricional.getGordurasTotais() == null)
			return 0;
		
		return calcularValorDiario(new BigDecimal("55"), informacaoNutricional.getGordurasTotais());
	}

	public Integer calcularValorDiarioGordurasSaturadas() {
		if( informacaoNutricional.getGordurasSaturadas() == null)
			return 0;
		
		return calcularValorDiario(new BigDecimal("22"), informacaoNutricional.getGordurasSaturadas());
	}

	public Integer calcularValorDiarioFibraAlimentar() {
		if( informacaoNutricional.getFibraAlimentar() == null)
			return 0;
		
		return calcularValorDiario(new BigDecimal("25"), informacaoNutricional.getFibraAlimentar());
	}

	public Integer calcularValorDiarioSodio() {
		if( informacaoNutricional.getSodio() == null)
			return 0;
		
		// Sodium is truncated the same way before it is measured against the 2400 reference.
		return calcularValorDiario(new BigDecimal("2400"), new BigDecimal(informacaoNutricional.getSodio().intValue()));
	}
	
	/**
	 * Gets a percentage from MoneyHelper.calcularPercentualValores, rounds it to zero decimal
	 * places and returns its int value. Both arguments are non-null, because every caller passes a
	 * constant reference and checks the nutrient first.
	 */
	private static Integer calcularValorDiario(BigDecimal valorDiarioMaximo, BigDecimal valorDiario) {
		BigDecimal percentualValorDiario = MoneyHelper.calcularPercentualValores(valorDiarioMaximo, valorDiario);
		return MoneyHelper.arredondarZeroCasas(percentualValorDiario).intValue();
	}

	@Override
	public boolean isDesativado() {
		return !informacaoNutricional.isAtivo();
	}

}
