select x.descricao_produto, x.codigo, x.caixa, x.dataabertura, x.data, sum(x.quantidade) as quantidade, sum(x.total_venda) as total_venda
from (
 select coalesce(p.descricao, v.descricao) as descricao_produto, p.codigointerno as codigo, v.caixa_id as caixa, c.dataabertura,
  case when $P{unificar_produtos} then null else v.data end as data, v.quantidade, v.valortotal as total_venda
 from (
  select av.datavenda as data, av.empresa_id, av.vendedor_id, av.clientefornecedor_id as cliente_id, i.produto_id, i.descricaoproduto as descricao, i.quantidade, i.valortotal,
   (select m.caixa_id from movimentacaocaixa m where m.auxiliarvenda_id = av.id limit 1) as caixa_id, (select m.usuariocadastro_id from movimentacaocaixa m where m.auxiliarvenda_id = av.id limit 1) as usuario_id
  from ecf.auxiliarvenda av join ecf.produtoauxiliarvenda i on i.auxiliarvenda_id = av.id
  where not coalesce(av.cancelada, false) and $P{auxiliarVenda}
  union all
  select n.dataemissao, n.empresa_id, n.vendedorfuncionario_id, n.destinatario_id, i.produto_id, i.descricaoproduto, i.quantidade, i.valortotal, null, n.usuariocadastro_id
  from notafiscal.notafiscal n
  join notafiscal.itemnotafiscal i on i.empresaid = n.empresaid and i.numero = n.numero and i.serie = n.serie and i.ambiente = n.ambiente and i.tipofaturamento = n.tipofaturamento
  where n.codigoretorno in ('100', '150') and n.finalidade <> '4' and $P{notaFiscal}
  union all
  select n.dataemissao, n.empresa_id, n.vendedorfuncionario_id, n.destinatario_id, i.produto_id, i.descricaoproduto, i.quantidade, i.valortotal, n.caixaaberto_id, n.usuariocadastro_id
  from notafiscal.notafiscalconsumidor n join notafiscal.itemnotafiscalconsumidor i on i.notafiscalconsumidor_id = n.id
  where n.codigoretorno in ('100', '150') and $P{notaFiscalConsumidor}
  union all
  select cf.dataemissao, cf.empresa_id, cf.vendedor_id, cf.destinatario_id, i.produto_id, i.descricaoproduto, i.quantidade, i.valortotal, cf.caixaaberto_id, cf.usuariocadastro_id
  from ecf.cupomfiscal cf join ecf.itemcupomfiscal i on i.cupomfiscal_id = cf.id
  where cf.codigoretornosat = '06000' and $P{cfe}
  union all
  select d.datadevolucao, d.empresa_id, d.vendedor_id, d.cliente_id, i.produto_id, i.descricaoproduto, -i.quantidade, -(i.valoritem * i.quantidade - coalesce(i.desconto, 0)), d.caixaaberto_id, null
  from devolucaotrocaproduto d join itemdevolucaotroca i on i.devolucaotrocaproduto_id = d.id
  where not coalesce(d.cancelada, false) and coalesce(i.devolucao, false) and $P{devolucao}
 ) v
 left join produto p on p.id = v.produto_id
 left join caixa c on c.id = v.caixa_id
 where v.empresa_id = $P{empresa}
  and (cast($P{dataInicial} as timestamp) is null or cast(v.data as date) >= cast($P{dataInicial} as date))
  and (cast($P{dataFinal} as timestamp) is null or cast(v.data as date) <= cast($P{dataFinal} as date))
  and (cast($P{caixa} as bigint) is null or v.caixa_id = $P{caixa})
  and (cast($P{usuario} as bigint) is null or v.usuario_id = $P{usuario})
  and (cast($P{funcionario} as bigint) is null or v.vendedor_id = $P{funcionario})
  and (cast($P{cliente} as bigint) is null or v.cliente_id = $P{cliente})
  and (cast($P{produto} as bigint) is null or v.produto_id = $P{produto})
  and (cast($P{departamento} as bigint) is null or p.departamento_id = $P{departamento})
  and (cast($P{subdepartamento} as bigint) is null or p.subdepartamento_id = $P{subdepartamento})
  and (cast($P{marca} as bigint) is null or p.marca_id = $P{marca})
  and (coalesce($P{mostrarValoresNegativos}, false) or v.valortotal >= 0)
) x
group by x.descricao_produto, x.codigo, x.caixa, x.dataabertura, x.data
order by $P!{order}
