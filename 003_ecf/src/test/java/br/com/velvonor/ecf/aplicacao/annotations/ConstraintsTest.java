/*
 * Checks bean-validation constraints in two ways. A nested Documento carrying the three custom
 * annotations is validated directly with a javax.validation Validator. Empty instances of many
 * domain entities go through ValidatorHelper.validar, whose ValidationException carries the
 * messages. Both paths reduce the violations to sorted sets of message strings, so each assertion
 * compares exactly which messages appear, in any order. Adding a constraint to one of the listed
 * entities, or removing one, changes its set and fails the matching assertion.
 */
package br.com.velvonor.ecf.aplicacao.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.CampoAdicional;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.contador.Contador;
import br.com.velvonor.ecf.dominio.modelo.contato.Contato;
import br.com.velvonor.ecf.dominio.modelo.contato.TipoContato;
import br.com.velvonor.ecf.dominio.modelo.cte.QuantidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.cte.cce.InformacaoCorrecao;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.OrdemColetaCte;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.TerceiroCte;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.Consignacao;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricional;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.Inutilizacao;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.ParametroMaquina;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeTransporte;
import br.com.velvonor.ecf.dominio.modelo.moeda.Cotacao;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.OrdemColeta;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.VolumeOrdemColeta;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.dominio.modelo.pedidocompra.ItemPedidoCompra;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoPizza;
import br.com.velvonor.ecf.dominio.modelo.serie.Serie;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;
import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.Test;

public class ConstraintsTest {

	/**
	 * One Validator is built per test instance from the default factory and reused by every call
	 * to mensagens.
	 */
	private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

	/**
	 * A minimal bean with one field per custom constraint, so each annotation can be made to pass
	 * or fail on its own. Fields are package-private because the tests assign them directly.
	 */
	static class Documento {
		@br.com.velvonor.ecf.aplicacao.annotations.Number(message = "O CPF/CNPJ aceita somente números")
		String cpfCnpj;

		/**
		 * The tests expect "1.23" to pass and "1234" to fail with max 3, so the limit counts
		 * digits rather than characters.
		 */
		@LengthNumber(max = 3, message = "O caixa tem no máximo 3 números")
		String numeroCaixa;

		@CodigoEan(message = "EAN inválido")
		String ean;
	}

	/**
	 * Collects only the message text of each violation, so the tests cannot tell which field
	 * produced a message. A TreeSet gives a stable, sorted order in failure output and drops
	 * duplicate messages.
	 */
	private Set<String> mensagens(Documento documento) {
		Set<String> mensagens = new TreeSet<String>();
		for (ConstraintViolation<Documento> violacao : validator.validate(documento)) {
			mensagens.add(violacao.getMessage());
		}
		return mensagens;
	}

	@Test
	public void valoresCorretosPassam() {
		// Each field is set to a value that its annotation must accept, and the test expects no
		// violation at all.
		Documento documento = new Documento();
		documento.cpfCnpj = "52998224725";
		documento.numeroCaixa = "1.23";
		documento.ean = "4006381333931";
		assertTrue(mensagens(documento).isEmpty());
	}

	@Test
	public void cadaRestricaoDaASuaMensagem() {
		Documento documento = new Documento();
		// Same digits as the passing value, but the dots and dash must trip the digits-only
		// constraint.
		documento.cpfCnpj = "529.982.247-25";
		// Four digits, one over the max of 3.
		documento.numeroCaixa = "1234";
		// Differs from the accepted EAN only in its last digit.
		documento.ean = "4006381333932";
		// All three fields are wrong at once, and each must report its own message exactly once.
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("O CPF/CNPJ aceita somente números", "O caixa tem no máximo 3 números",
				"EAN inválido")), mensagens(documento));
		// A letter in place of the last digit must also be rejected. Only contains is checked,
		// because the other two fields are still invalid and their messages are still present.
		documento.ean = "400638133393A";
		assertTrue(mensagens(documento).contains("EAN inválido"));
	}

	/** What validar(...) of each registration screen reports for an empty form. */
	@Test
	public void cadastrosVaziosDizemOQueFalta() {
		// Each entity is freshly constructed with every field at its default, so these sets list
		// exactly the constraints that reject missing values.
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

	/** What validar(...) answers for each empty field that the screens read right after it. */
	@Test
	public void camposQueAsTelasLeemDepoisDoValidarDizemOQueFalta() {
		// Exact sets again: an entity listed here with one message must produce no other violation
		// when empty.
		assertEquals(conjunto("Informe o tipo do crédito"), violacoes(new ParametroMaquina()));
		assertEquals(conjunto("Informe o Nº do estabelecimento"), violacoes(new MaquinaCartao()));
		assertEquals(conjunto("Informe o número do cheque"), violacoes(new ChequeRecebido()));
		assertEquals(conjunto("Informe o número do cheque"), violacoes(new Cheque()));
		assertEquals(conjunto("Selecione um funcionário"), violacoes(new Vale()));
		assertEquals(conjunto("Informe o status"), violacoes(new Situacao()));
		assertEquals(conjunto("Informe o CPF"), violacoes(new Contador()));
		// InformacaoNutricional has the largest set, eight required values, and all eight must
		// appear together.
		assertEquals(conjunto("Selecione um produto", "Informe a porção", "Informe a unidade da porção", "Informe a quantidade da medida caseira",
				"Informe a fração da medida caseira", "Informe a medida caseira", "Informe o valor energético", "Informe o sódio"),
				violacoes(new InformacaoNutricional()));
		assertEquals(conjunto("Informe a unidade de medida"), violacoes(new ItemPedidoCompra()));
		assertEquals(conjunto("Informe o cliente"), violacoes(new Consignacao()));
		assertEquals(conjunto("Informe a descrição"), violacoes(new Marca()));
		assertEquals(conjunto("Informe a descrição"), violacoes(new Natureza()));
		assertEquals(conjunto("Informe a descrição"), violacoes(new Origem()));
		assertEquals(conjunto("Informe a descrição"), violacoes(new Tipo()));
		assertEquals(conjunto("Informe a descrição"), violacoes(new GrupoDespesaReceita()));
		assertEquals(conjunto("Informe o nome", "Informe o tipo do campo"), violacoes(new CampoAdicional()));
		assertEquals(conjunto("Informe a descrição"), violacoes(new Moeda()));
		assertEquals(conjunto("Informe o nome"), violacoes(new Entregador()));
		// TabelaPreco requires three values, one of them being the calculation base, and all three
		// must be reported.
		assertEquals(conjunto("Informe o código", "Informe o nome", "Informe a base do cálculo"), violacoes(new TabelaPreco()));
		assertEquals(conjunto("Informe a descrição", "Informe o status"), violacoes(new SituacaoCheque()));
		// the first commit persists an empty valeTroco with each sale; only the Lançamento de crédito validates it
		assertEquals(conjunto("Informe o valor", "Informe a forma de pagamento"), violacoes(new MovimentacaoCreditoEntrada()));
		assertEquals(conjunto("Selecione uma moeda", "Informe um valor"), violacoes(new Cotacao()));
		assertEquals(conjunto("Informe a série"), violacoes(new Serie()));
		assertEquals(conjunto("Informe o código"), violacoes(new AdicionalProduto()));
		assertEquals(conjunto("Informe o número inicial", "Informe o número final"), violacoes(new Inutilizacao()));
		// The expected text is matched verbatim, including its own wording and final period.
		assertEquals(conjunto("Serviço deve ser preenchido."), violacoes(new ItemNotaFiscalServico()));
		assertEquals(conjunto("Selecione uma finalidade para a nota"), violacoes(new NotaFiscalEntrada()));
		assertEquals(conjunto("Informe a descrição"), violacoes(new BordaPizza()));
		assertEquals(conjunto("Informe a descrição"), violacoes(new TamanhoPizza()));
		assertEquals(conjunto("Informe a descrição"), violacoes(new TipoPizza()));
		assertEquals(conjunto("Informe a descrição", "Informe o tipo do sabor", "Informe o tipo de pizza"), violacoes(new SaborPizza()));
		assertEquals(conjunto("Informe o tipo de medida"), violacoes(new QuantidadeCarga()));
		assertEquals(conjunto("Informe o CPF/CNPJ do terceiro"), violacoes(new TerceiroCte()));
		// An empty Transportador reports only address and neighbourhood, unlike ClienteFornecedor,
		// which also reports name and municipality.
		assertEquals(conjunto("Informe o endereço", "Informe o bairro"), violacoes(new Transportador()));
		assertEquals(conjunto("O CPF do motorista não foi informado"), violacoes(new Motorista()));
		assertEquals(conjunto("Informe o grupo alterado", "Informe o campo alterado"), violacoes(new InformacaoCorrecao()));
		assertEquals(conjunto("Informe o tipo da unidade de transporte"), violacoes(new UnidadeTransporte()));
		assertEquals(conjunto("Preencha a quantidade", "Informe a unidade de medida"), violacoes(new VolumeOrdemColeta()));
		assertEquals(conjunto("Selecione um município"), violacoes(new Veiculo()));
		assertEquals(conjunto("Informe o número da ordem de coleta"), violacoes(new OrdemColetaCte()));
		assertEquals(conjunto("Selecione um remetente"), violacoes(new OrdemColeta()));
		assertEquals(conjunto("Informe a placa do veículo"), violacoes(new VeiculoCte()));
	}

	/**
	 * Builds the expected side as a TreeSet so it compares equal to the sets built by violacoes
	 * and mensagens.
	 */
	private static Set<String> conjunto(String... mensagens) {
		return new TreeSet<String>(Arrays.asList(mensagens));
	}

	/**
	 * Turns the helper's throw-or-return contract into a set: a normal return means no violation
	 * and gives an empty set. A ValidationException gives its message list, deduplicated and
	 * sorted.
	 */
	private static Set<String> violacoes(Object entidade) {
		try {
			ValidatorHelper.validar(entidade);
			return new TreeSet<String>();
		} catch (ValidationException e) {
			return new TreeSet<String>(e.getMensagens());
		}
	}
}
