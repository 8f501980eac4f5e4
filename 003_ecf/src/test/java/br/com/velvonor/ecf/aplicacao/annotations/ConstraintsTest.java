package br.com.velvonor.ecf.aplicacao.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.Test;

public class ConstraintsTest {

	private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

	static class Documento {
		@br.com.velvonor.ecf.aplicacao.annotations.Number(message = "O CPF/CNPJ aceita somente números")
		String cpfCnpj;

		@LengthNumber(max = 3, message = "O caixa tem no máximo 3 números")
		String numeroCaixa;

		@CodigoEan(message = "EAN inválido")
		String ean;
	}

	private Set<String> mensagens(Documento documento) {
		Set<String> mensagens = new TreeSet<String>();
		for (ConstraintViolation<Documento> violacao : validator.validate(documento)) {
			mensagens.add(violacao.getMessage());
		}
		return mensagens;
	}

	@Test
	public void valoresCorretosPassam() {
		Documento documento = new Documento();
		documento.cpfCnpj = "52998224725";
		documento.numeroCaixa = "1.23";
		documento.ean = "4006381333931";
		assertTrue(mensagens(documento).isEmpty());
	}

	@Test
	public void cadaRestricaoDaASuaMensagem() {
		Documento documento = new Documento();
		documento.cpfCnpj = "529.982.247-25";
		documento.numeroCaixa = "1234";
		documento.ean = "4006381333932";
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("O CPF/CNPJ aceita somente números", "O caixa tem no máximo 3 números",
				"EAN inválido")), mensagens(documento));
	}
}
