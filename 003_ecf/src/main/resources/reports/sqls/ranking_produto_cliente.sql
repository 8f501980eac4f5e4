select p.id, p.codigointerno, p.descricao, sum(v.quantidade) as quantidade
from (
 select i.produto_id, i.quantidade from ecf.auxiliarvenda av join ecf.produtoauxiliarvenda i on i.auxiliarvenda_id = av.id
 where not coalesce(av.cancelada, false) and av.clientefornecedor_id = ?clifor and av.datavenda between ?dataInicial and ?dataFinal
 union all
 select i.produto_id, i.quantidade from notafiscal.notafiscal n
 join notafiscal.itemnotafiscal i on i.empresaid = n.empresaid and i.numero = n.numero and i.serie = n.serie and i.ambiente = n.ambiente and i.tipofaturamento = n.tipofaturamento
 where n.codigoretorno in ('100', '150') and n.finalidade <> '4' and n.destinatario_id = ?clifor and n.ambiente = cast(?ambienteNfe as varchar) and n.dataemissao between ?dataInicial and ?dataFinal
 union all
 select i.produto_id, i.quantidade from notafiscal.notafiscalconsumidor n join notafiscal.itemnotafiscalconsumidor i on i.notafiscalconsumidor_id = n.id
 where n.codigoretorno in ('100', '150') and n.destinatario_id = ?clifor and n.ambiente = cast(?ambienteNfce as varchar) and n.dataemissao between ?dataInicial and ?dataFinal
 union all
 select i.produto_id, i.quantidade from ecf.cupomfiscal c join ecf.itemcupomfiscal i on i.cupomfiscal_id = c.id
 where c.codigoretornosat = '06000' and c.destinatario_id = ?clifor and c.ambiente = cast(?ambienteCfe as varchar) and c.dataemissao between ?dataInicial and ?dataFinal
) v
join produto p on p.id = v.produto_id
group by p.id, p.codigointerno, p.descricao
order by 4 desc
limit 10
