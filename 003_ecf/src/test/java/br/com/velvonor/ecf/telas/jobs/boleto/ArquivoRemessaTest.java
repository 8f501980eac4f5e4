/*
 * Checks, on the database ProgramaTeste starts for the class, that boletos saved through
 * BoletoGeradoService come back from findAllBoletosGerarRemessa for their account over a
 * today-to-today period. It also checks how criarEmpresa writes the company name for the remessa
 * header.
 */
package br.com.velvonor.ecf.telas.jobs.boleto;

import static org.junit.Assert.assertEquals;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.ecf.ProgramaTeste;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.BoletoGeradoViewModel;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The boletos of "Gerar Boleto(s)" are the ones Arquivos de remessa offers for the bank's next remessa file, whose
 * header names the company.
 */
public class ArquivoRemessaTest {

	@BeforeClass
	public static void iniciar() throws Exception {
		ProgramaTeste.iniciar();
	}

	@AfterClass
	public static void sair() throws Exception {
		ProgramaTeste.sair();
	}

	@Test
	public void boletosGeradosEntramNaRemessa() {
		Conta conta = new Conta();
		conta.setBancosEnum(BancosEnum.BANCO_DO_BRASIL);
		conta.setDescricao("Banco do Brasil");
		conta.setEmpresa(EmpresaHelper.getEmpresaLogada());
		// The account is persisted and committed first, since each boleto saved below is created
		// with it.
		ProgramaTeste.entityManager.getTransaction().begin();
		ProgramaTeste.entityManager.persist(conta);
		ProgramaTeste.entityManager.getTransaction().commit();

		BoletoGeradoService service = new BoletoGeradoService();
		for (String nossoNumero : new String[] { "12345670000000001", "12345670000000002" }) {
			Boleto boleto = new Boleto();
			boleto.setNossoNumeroFormatado(nossoNumero);
			boleto.setDataProcessamento(new Date());
			boleto.setValorBoleto(new BigDecimal("50.00"));
			// Each boleto becomes a BoletoGerado for the test emitter, this account and the logged
			// company, with null as the fourth argument, and is saved.
			service.salvar(new BoletoGeradoViewModel().criarBoletoGerado(boleto, ProgramaTeste.emitente, conta, null,
					EmpresaHelper.getEmpresaLogada()));
		}

		// the dialog's default period: today to today, as the date pickers give it (with the time they were opened)
		assertEquals(2, service.findAllBoletosGerarRemessa(new Date(), new Date(), conta).size());
	}

	@Test
	public void remessaTrazONomeDaEmpresaSemAcentosComEspacos() {
		Empresa empresa = new Empresa();
		empresa.setRazaoSocial("Comércio São João Ltda.");
		// The razão social loses its accents and the final period: Comércio São João Ltda. becomes
		// Comercio Sao Joao Ltda, with its spaces kept.
		assertEquals("Comercio Sao Joao Ltda", new BoletoGeradoViewModel().criarEmpresa(empresa, new Conta()).getNomeEmpresa());
	}
}
