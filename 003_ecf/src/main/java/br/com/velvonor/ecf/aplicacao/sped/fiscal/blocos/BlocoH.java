package br.com.velvonor.ecf.aplicacao.sped.fiscal.blocos;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.sped.abs.Bloco;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BlocoH extends Bloco {

    private List<Produto> produtos = Lists.newArrayList();
    private Date dataInicial;
    private Map<String, String> medidasID;
    private Integer motivo = 1;

    /**
     * The caller's list is stored as given, not copied, so a null argument leaves produtos null.
     */
    public BlocoH(List<Produto> produtos, Map<String, String> medidasID, Date dataInicial) {
        this.produtos = produtos;
        this.dataInicial = dataInicial;
        this.medidasID = medidasID;
    }

    @Override
    public void adicionarRegistro() throws IOException {
    }

    private BigDecimal getValorInventario() {
        BigDecimal valor = BigDecimal.ZERO;
        for (Produto produto : produtos) {
            valor = valor.add(MoneyHelper.multiplicar(produto.getValorUnitarioComercial() == null ? BigDecimal.ZERO : produto.getValorUnitarioComercial(),
                    produto.getQuantidadeMinima() == null ? BigDecimal.ZERO : produto.getQuantidadeMinima()));
        }
        if (valor.compareTo(BigDecimal.ZERO) < 0) {
            return BigDecimal.ZERO;
        }
        return valor;
    }

}
