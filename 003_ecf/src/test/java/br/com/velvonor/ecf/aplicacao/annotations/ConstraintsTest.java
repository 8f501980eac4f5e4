package br.com.velvonor.ecf.aplicacao.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contato.Contato;
import br.com.velvonor.ecf.dominio.modelo.contato.TipoContato;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;

import java.util.Arrays;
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

	/** What validar(...) of each registration screen reports for an empty form. */
	@Test
	public void cadastrosVaziosDizemOQueFalta() {
		assertEquals(conjunto("Informe o nome", "Informe o endereço", "Informe o bairro", "Informe o município"), violacoes(new ClienteFornecedor()));
		assertEquals(conjunto("Informe o nome do funcionário"), violacoes(new Funcionario()));
		assertEquals(conjunto("Informe o código", "Informe a descrição"), violacoes(new Departamento()));
		assertEquals(conjunto("Informe a descrição"), violacoes(new TipoContato()));
		assertEquals(conjunto("Informe o tipo de contato", "Informe a data do contato", "Informe a hora do contato", "Informe o contato",
				"Informe a observação"), violacoes(new Contato()));
		assertEquals(conjunto("Informe a sigla", "Informe a descrição"), violacoes(new UnidadeMedida()));
		// DevolucaoTrocaProdutoViewModel.salvarRegistro compares the sale's date right after validar(...)
		assertEquals(conjunto("Informe a data da venda"), violacoes(new DevolucaoTrocaProduto()));
	}

	private static Set<String> conjunto(String... mensagens) {
		return new TreeSet<String>(Arrays.asList(mensagens));
	}

	private static Set<String> violacoes(Object entidade) {
		try {
			ValidatorHelper.validar(entidade);
			return new TreeSet<String>();
		} catch (ValidationException e) {
			return new TreeSet<String>(e.getMensagens());
		}
	}
}
