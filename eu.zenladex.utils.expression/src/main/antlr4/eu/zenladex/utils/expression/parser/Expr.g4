grammar Expr;

prog   : varDef* expr EOF ;

varDef : ID '=' expr ';' ;

expr   : <assoc=right> expr '^' expr           # exp
       | '-' expr                              # negation
       | expr op=('*'|'/') expr                # mulDiv
       | expr op=('+'|'-') expr                # addSub
       | ID '(' ( expr ( ',' expr )* )? ')'    # func
       | ID                                    # var
       | NUM                                   # num
       | '(' expr ')'                          # parens
       ;

ID     : [a-zA-Z_] [a-zA-Z_0-9]* ;
NUM    : ( [0-9]+ ( '.' [0-9]* )? | '.' [0-9]+ ) ( [eE] [+\-]? [0-9]+ )? ;
MUL    : '*' ;
DIV    : '/' ;
ADD    : '+' ;
SUB    : '-' ;
WS     : [ \t\r\n]+ -> skip ;
