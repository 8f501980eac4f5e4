/*
 * Stand-in program for the outside HTTP services the jobs call, which can't be had here. Each API
 * listens on 127.0.0.1 on its own port, set by a system property (default in brackets):
 *   porta.sicredi [8091] SicrediCobranca (Sicredi boleto API; 002: -Dsicredi.url=http://127.0.0.1:8091)
 *   porta.cep     [8092] Enderecos (ViaCEP and Postmon; config.properties viacep.url and postmon.url)
 *   porta.cnpj    [8093] ConsultaCnpj (CNPJ query; config.properties receitaws.url)
 *   porta.sieg    [8094] CofreSieg (SIEG upload; the URL of the SIEG integration parameters)
 *   porta.provendas [8095] ProVendas (config.properties provendas.url)
 *   porta.dominio [8096] Dominio (Domínio accounting API; config.properties dominio.url)
 *   porta.tabelas [8097] TabelasFiscais (server of the NCM, benefício fiscal and IBPT tables; config.properties tabelas.url)
 * Files received (SIEG, Domínio) go under the folder of the system property dados [stubs-dados].
 * Usage: java [-Dporta.sicredi=8091 ...] [-Ddados=pasta] -jar velvonor.stubs.services.jar
 */
package br.com.velvonor.stubs.servicos;

import java.io.IOException;
import java.nio.file.Path;

public class Servicos {

	private Servicos() {
	}

	public static void main(String[] args) throws IOException {
		Path dados = Path.of(System.getProperty("dados", "stubs-dados"));
		anunciar("Sicredi", new SicrediCobranca(porta("sicredi", 8091)));
		anunciar("ViaCEP e Postmon", new Enderecos(porta("cep", 8092)));
		anunciar("consulta de CNPJ", new ConsultaCnpj(porta("cnpj", 8093)));
		anunciar("SIEG (XML em " + dados.resolve("sieg").toAbsolutePath() + ")", new CofreSieg(porta("sieg", 8094), dados.resolve("sieg")));
		anunciar("ProVendas", new ProVendas(porta("provendas", 8095)));
		anunciar("Domínio (XML em " + dados.resolve("dominio").toAbsolutePath() + ")", new Dominio(porta("dominio", 8096), dados.resolve("dominio")));
		anunciar("tabelas fiscais", new TabelasFiscais(porta("tabelas", 8097)));
	}

	private static int porta(String servico, int padrao) {
		return Integer.getInteger("porta." + servico, padrao);
	}

	private static void anunciar(String nome, ServicoHttp servico) {
		System.out.println(nome + ": http://127.0.0.1:" + servico.getPorta() + "/");
	}
}
